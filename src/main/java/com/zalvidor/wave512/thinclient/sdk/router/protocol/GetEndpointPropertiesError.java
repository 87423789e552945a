/*
 * Immutable value holding only an ErrorCode for a failed endpoint-properties query.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class GetEndpointPropertiesError {

    public abstract ErrorCode error();

}
