/*
 * Immutable request to clear one endpoint filter, identified by an int filter id and made through
 * create().
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ClearEndpointFilterRequest {
  public abstract int filterId();

  public static ClearEndpointFilterRequest create(int filterId) {
    return new AutoValue_ClearEndpointFilterRequest(filterId);
  }
}
