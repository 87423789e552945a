package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error response type for {@code SetEndpointFilter}
 *
 */
@AutoValue
public abstract class SetEndpointFilterError {

  /**
   * Returns the filter id
   */
  public abstract int filterId();

  /**
   * Returns the ERROR code
   */
  public abstract ErrorCode error();
}
