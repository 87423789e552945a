/*
 * Value pairing an int call id with an error code. It is built through a Builder whose setters
 * chain and whose build method returns the finished response.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class CallHangupResponse {

    public abstract int callId();

    public abstract ErrorCode error();

    public static Builder builder() {
        return new AutoValue_CallHangupResponse.Builder();
    }

    public abstract static class Builder {

        public abstract Builder callId(int callId);

        public abstract Builder error(ErrorCode errorCode);

        public abstract CallHangupResponse build();

    }

}
