package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

/**
 * Payload of message of OpCode {@link OpCode#PTT_ON} and OpType {@link OpType#REQUEST}.
 */
@AutoValue
public abstract class PTTOnRequest
{
    /**
     * Sole field of this payload, a 32-bit call identifier.
     */
    public abstract int callId();

    public static PTTOnRequest create(final int callId)
    {
        return new AutoValue_PTTOnRequest(callId);
    }
}
