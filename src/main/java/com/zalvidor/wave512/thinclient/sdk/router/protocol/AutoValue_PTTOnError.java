/*
 * Immutable error value pairing a call id with an error code. The code must be non-null, and
 * equals and hashCode combine both values in a fixed order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PTTOnError extends PTTOnError {
    private final int callId;
    private final ErrorCode error;

    /**
     * Rejects a null error code with a NullPointerException naming the property. Any int call id
     * is accepted.
     */
    AutoValue_PTTOnError(
            int callId,
            ErrorCode error) {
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
        return "PTTOnError{"
                + "callId=" + callId + ", "
                + "error=" + error
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PTTOnError) {
            PTTOnError that = (PTTOnError) o;
            // The call id is compared first as a primitive, and the error code is compared only if
            // the ids agree.
            return (this.callId == that.callId())
                    && (this.error.equals(that.error()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The call id is mixed in before the error hash. Reordering these steps would change every
        // hash value.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= callId;
        h$ *= 1000003;
        h$ ^= error.hashCode();
        return h$;
    }

}
