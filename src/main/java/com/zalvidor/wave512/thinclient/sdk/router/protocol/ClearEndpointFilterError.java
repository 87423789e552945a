/*
 * Immutable error for clearing an endpoint filter, holding the filter id as an int and an
 * ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class ClearEndpointFilterError {
  public abstract int filterId();
  public abstract ErrorCode error();
}
