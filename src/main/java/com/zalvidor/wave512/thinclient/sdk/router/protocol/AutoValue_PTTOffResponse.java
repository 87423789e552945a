/*
 * Immutable response pairing a call id with an error code. The code is checked for null at
 * construction, and both values feed equals, hashCode and toString.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PTTOffResponse extends PTTOffResponse {
    private final int callId;
    private final ErrorCode error;

    /**
     * Any int call id is accepted. Only the error code is checked, and a null there throws before
     * the instance can be used.
     */
    AutoValue_PTTOffResponse(int callId, ErrorCode error) {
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
        return "PTTOffResponse{"
                + "callId=" + callId + ", "
                + "error=" + error
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PTTOffResponse) {
            PTTOffResponse that = (PTTOffResponse) o;
            // Equal only when the call id matches with == and the error codes match with equals.
            return (this.callId == that.callId())
                    && (this.error.equals(that.error()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes callId first and the error hash second, each after multiplying by 1000003. The
        // result therefore depends on this order.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= callId;
        h$ *= 1000003;
        h$ ^= error.hashCode();
        return h$;
    }

}
