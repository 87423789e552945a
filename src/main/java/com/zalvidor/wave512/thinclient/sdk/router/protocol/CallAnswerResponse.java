/*
 * Value pairing an int call id with an error code; create is the factory that readers such as
 * CallAnswerResponseAdapter use to build one.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class CallAnswerResponse {

    public abstract int callId();

    public abstract ErrorCode error();

    public static CallAnswerResponse create(int callId, ErrorCode error) {
        return new AutoValue_CallAnswerResponse(callId, error);
    }

}
