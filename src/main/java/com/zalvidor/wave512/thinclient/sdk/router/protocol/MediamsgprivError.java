/*
 * Value type for the MEDIAMSGPRIV error reply, carrying only an ErrorCode, and built by its
 * adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class MediamsgprivError {
    public abstract ErrorCode error();
}
