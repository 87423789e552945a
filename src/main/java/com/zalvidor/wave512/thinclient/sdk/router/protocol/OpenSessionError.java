/*
 * Immutable value holding the error code of an open-session error message, built through create,
 * which passes it to the generated constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class OpenSessionError
{
    public abstract ErrorCode error();

    public static OpenSessionError create(final ErrorCode error)
    {
        return new AutoValue_OpenSessionError(error);
    }
}
