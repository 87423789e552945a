/*
 * Immutable open-session response holding a session id, an integer server time and a server
 * version; create hands its arguments to the generated constructor in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

@AutoValue
public abstract class OpenSessionResponse
{
    public abstract String sessionId();

    public abstract int serverTime();

    public abstract VersionString serverVersion();

    public static OpenSessionResponse create(final String id, final int time, final VersionString version)
    {
        return new AutoValue_OpenSessionResponse(id, time, version);
    }
}
