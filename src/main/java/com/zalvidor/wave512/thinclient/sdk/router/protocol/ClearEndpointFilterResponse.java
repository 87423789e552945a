/*
 * Immutable response to clearing an endpoint filter, holding the filter id and an ErrorCode;
 * create() builds it, and AutoValue rejects a null error.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class ClearEndpointFilterResponse {
  public abstract int filterId();

  public abstract ErrorCode error();

  public static ClearEndpointFilterResponse create(int filterId, ErrorCode error) {
    return new AutoValue_ClearEndpointFilterResponse(filterId, error);
  }
}
