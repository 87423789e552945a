package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Payload of message of OpCode {@link OpCode#PTT_ON} and
 * OpType {@link OpType#RESPONSE}.
 */
@AutoValue
public abstract class PTTOnResponse
{
    public abstract int callId();

    public abstract ErrorCode error();

    /**
     * The parameter order matches the wire order: call id first, then the error code.
     */
    public static PTTOnResponse create(final int callId, final ErrorCode errorCode)
    {
        return new AutoValue_PTTOnResponse(callId, errorCode);
    }
}
