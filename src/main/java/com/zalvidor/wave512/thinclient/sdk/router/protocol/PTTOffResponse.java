package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Payload of message of OpCode {@link OpCode#PTT_OFF} and
 * OpType {@link OpType#RESPONSE}.
 */
@AutoValue
public abstract class PTTOffResponse
{
    /**
     * Call id and error code. There is no static factory, so instances come from the generated
     * constructor.
     */
    public abstract int callId();

    public abstract ErrorCode error();
}
