package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error payload of message of OpCode {@link OpCode#PTT_OFF} and
 * OpType {@link OpType#ERROR}.
 */
@AutoValue
public abstract class PTTOffError
{
    /**
     * Call identifier, serialized as a 32-bit int ahead of the error code.
     */
    public abstract int callId();

    /**
     * Error code.
     *
     * @return error code.
     */
    public abstract ErrorCode error();
}
