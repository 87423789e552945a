/*
 * Value holding one int call id; create wraps it in the concrete AutoValue_CallHangupRequest
 * subclass.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

public abstract class CallHangupRequest {

    public static CallHangupRequest create(int callId) {
        return new AutoValue_CallHangupRequest(callId);
    }

    public abstract int callId();

}
