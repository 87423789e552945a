/*
 * Immutable unsolicited value pairing a call id with an error code. A null code is refused at
 * construction, and both values take part in equals, hashCode and toString.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PTTOffUnsolicited extends PTTOffUnsolicited {
    private final int callId;
    private final ErrorCode error;

    /**
     * The call id needs no check since it is a primitive. A null error throws NullPointerException
     * naming the property.
     */
    AutoValue_PTTOffUnsolicited(int callId, ErrorCode error) {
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
        return "PTTOffUnsolicited{"
                + "callId=" + callId + ", "
                + "error=" + error
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PTTOffUnsolicited) {
            PTTOffUnsolicited that = (PTTOffUnsolicited) o;
            // Any PTTOffUnsolicited instance with the same call id and an equal error code counts
            // as equal.
            return (this.callId == that.callId())
                    && (this.error.equals(that.error()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, callId 0 leaves 1000003 after the first XOR, which is then multiplied again
        // before the error hash is mixed in.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= callId;
        h$ *= 1000003;
        h$ ^= error.hashCode();
        return h$;
    }

}
