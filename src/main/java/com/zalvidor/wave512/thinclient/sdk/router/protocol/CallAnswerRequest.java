/*
 * Value holding one int call id; create wraps the id in the concrete AutoValue_CallAnswerRequest
 * subclass.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

public abstract class CallAnswerRequest {

    public abstract int callId();

    public static CallAnswerRequest create(int callId) {
        return new AutoValue_CallAnswerRequest(callId);
    }

}
