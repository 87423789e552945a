/*
 * Immutable error value pairing a call id with an error code. The code must be non-null, and
 * equality and hashing use both values.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PTTOffError extends PTTOffError {
    private final int callId;
    private final ErrorCode error;

    /**
     * The callId assignment before the null check has no lasting effect: a null error throws, and
     * the object is never returned.
     */
    AutoValue_PTTOffError(int callId, ErrorCode error) {
        this.callId = callId;
        if (error == null) {
            throw new NullPointerException("Null error");
        }
        this.error = error;
    }

    @Override
    public int callId() {
        return callId;
    }

    @Override
    public ErrorCode error() {
        return error;
    }

    @Override
    public String toString() {
        return "PTTOffError{"
                + "callId=" + callId + ", "
                + "error=" + error
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PTTOffError) {
            PTTOffError that = (PTTOffError) o;
            // Two errors match only when both the call id and the error code are equal.
            return (this.callId == that.callId())
                    && (this.error.equals(that.error()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing is 1000003 times (1000003 XOR callId), then XOR the error's hash. Swapping the
        // two steps would give different values.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= callId;
        h$ *= 1000003;
        h$ ^= error.hashCode();
        return h$;
    }

}
