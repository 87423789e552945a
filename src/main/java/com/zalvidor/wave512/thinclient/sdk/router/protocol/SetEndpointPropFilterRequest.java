package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;

/**
 * Request type for {@code SetEndpointPropFilter}
 *
 */
@AutoValue
public abstract class SetEndpointPropFilterRequest {

  /**
   * Returns the SetEndpointPropFilter type
   */
  public abstract EndpointPropFilterType filterType();

  /**
   * Returns the SetEndpointPropFilter filter string
   */
  public abstract String filterString();

}
