package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error payload of message of OpCode {@link OpCode#PTT_ON} and
 * OpType {@link OpType#UNSOLICITED}.
 */
@AutoValue
public abstract class PTTOnUnsolicited
{
    /**
     * Call id precedes the error code on the wire; no static factory exists here.
     */
    public abstract int callId();

    public abstract ErrorCode error();
}
