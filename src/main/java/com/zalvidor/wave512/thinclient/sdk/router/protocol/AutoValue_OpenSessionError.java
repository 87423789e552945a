/*
 * Immutable value wrapping the single error code returned when a session fails to open. It rejects
 * null at construction and compares and hashes on that code alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_OpenSessionError extends OpenSessionError {
    private final ErrorCode error;

    /**
     * Throws NullPointerException with the property name when no error code is supplied.
     */
    AutoValue_OpenSessionError(ErrorCode error) {
        if (error == null) {
            throw new NullPointerException("Null error");
        }
        this.error = error;
    }

    @Override
    public ErrorCode error() {
        return error;
    }

    @Override
    public String toString() {
        return "OpenSessionError{"
                + "error=" + error
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OpenSessionError) {
            OpenSessionError that = (OpenSessionError) o;
            return (this.error.equals(that.error()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With one property this yields 1000003 XOR the error code's hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= error.hashCode();
        return h$;
    }

}
