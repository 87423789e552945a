package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error response type for {@code SetEndpointProperties}
 *
 */
@AutoValue
public abstract class SetEndpointPropertiesError {

  /**
   * Returns the ERROR code
   */
  public abstract ErrorCode error();

}
