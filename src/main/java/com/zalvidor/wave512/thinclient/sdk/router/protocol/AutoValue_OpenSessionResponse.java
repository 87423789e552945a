/*
 * Immutable reply to a session open, carrying the session id, a server time and the server's
 * version. The constructor rejects a null session id or version, and equals, hashCode and toString
 * cover all three values in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

final class AutoValue_OpenSessionResponse extends OpenSessionResponse {
    private final String sessionId;
    private final int serverTime;
    private final VersionString serverVersion;

    /**
     * Checks run in parameter order, so if both sessionId and serverVersion are null, the
     * exception names sessionId. Either failure throws before an object exists.
     */
    AutoValue_OpenSessionResponse(
            String sessionId,
            int serverTime,
            VersionString serverVersion) {
        if (sessionId == null) {
            throw new NullPointerException("Null sessionId");
        }
        this.sessionId = sessionId;
        // Any int is kept, including 0 and negatives.
        this.serverTime = serverTime;
        if (serverVersion == null) {
            throw new NullPointerException("Null serverVersion");
        }
        this.serverVersion = serverVersion;
    }

    @Override
    public String sessionId() {
        return sessionId;
    }

    @Override
    public int serverTime() {
        return serverTime;
    }

    @Override
    public VersionString serverVersion() {
        return serverVersion;
    }

    @Override
    public String toString() {
        return "OpenSessionResponse{"
                + "sessionId=" + sessionId + ", "
                + "serverTime=" + serverTime + ", "
                + "serverVersion=" + serverVersion
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OpenSessionResponse) {
            OpenSessionResponse that = (OpenSessionResponse) o;
            // The primitive serverTime is compared with ==; the other two use equals.
            return (this.sessionId.equals(that.sessionId()))
                    && (this.serverTime == that.serverTime())
                    && (this.serverVersion.equals(that.serverVersion()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= sessionId.hashCode();
        h$ *= 1000003;
        // The int serves as its own hash in the chain. For example, with serverTime 0 this step
        // leaves h$ as it was.
        h$ ^= serverTime;
        h$ *= 1000003;
        h$ ^= serverVersion.hashCode();
        return h$;
    }

}
