/*
 * Value type for the MEDIAMSGPRIV response, which carries only an ErrorCode; create wraps a code,
 * and AutoValue rejects null.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class MediamsgprivResponse {
    public abstract ErrorCode error();

    public static MediamsgprivResponse create(ErrorCode error) {
        return new AutoValue_MediamsgprivResponse(error);
    }
}
