package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Response type for {@code SetEndpointPropFilter}
 *
 */
@AutoValue
public abstract class SetEndpointPropFilterResponse {

  /**
   * Returns the error code
   */
  public abstract ErrorCode error();

}
