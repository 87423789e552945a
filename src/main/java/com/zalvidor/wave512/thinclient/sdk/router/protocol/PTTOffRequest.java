package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

/**
 * Payload of message of OpCode {@link OpCode#PTT_OFF} and OpType {@link OpType#REQUEST}.
 */
@AutoValue
public abstract class PTTOffRequest
{
    /**
     * Sole field of this payload, a 32-bit call identifier.
     */
    public abstract int callId();

    public static PTTOffRequest create(final int callId)
    {
        return new AutoValue_PTTOffRequest(callId);
    }
}
