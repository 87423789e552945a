/*
 * Value pairing an int call id with an error code, with the same shape as CallHangupResponse.
 * Instances are assembled through the chained Builder and its build method.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class CallHangupUnsolicited {

    public abstract int callId();

    public abstract ErrorCode error();

    public static Builder builder() {
        return new AutoValue_CallHangupUnsolicited.Builder();
    }

    public abstract static class Builder {

        public abstract Builder callId(int callId);

        public abstract Builder error(ErrorCode errorCode);

        public abstract CallHangupUnsolicited build();

    }

}
