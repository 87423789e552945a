/*
 * Immutable request that holds just a call id, with equality and hashing based on that int alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_PTTOffRequest extends PTTOffRequest {
    private final int callId;

    /**
     * Takes any int without checking, including 0 and negatives.
     */
    AutoValue_PTTOffRequest(int callId) {
        this.callId = callId;
    }

    @Override
    public int callId() {
        return callId;
    }

    @Override
    public String toString() {
        return "PTTOffRequest{"
                + "callId=" + callId
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PTTOffRequest) {
            PTTOffRequest that = (PTTOffRequest) o;
            return (this.callId == that.callId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, callId 5 gives 1000003 XOR 5, which is 1000006, since the low three bits
        // 011 become 110.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= callId;
        return h$;
    }

}
