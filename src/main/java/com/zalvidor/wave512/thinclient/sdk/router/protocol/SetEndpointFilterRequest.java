package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.Map;

/**
 * Request type for {@code SetEndpointFilter}
 *
 */
@AutoValue
public abstract class SetEndpointFilterRequest {

  /**
   * Returns the filter id
   */
  public abstract int filterId();

  /**
   * Returns the filter type
   */
  public abstract EndpointFilterType filterType();

  /**
   * Returns the channel id
   */
  public abstract ChannelId channel();

  /**
   * Returns the endpoint property names and values to filter on
   */
  public abstract Map<String, String> EndpointPropertyNamesAndValuesFilter();

  /**
   * Returns the endpoint property filter expression
   */
  public abstract String endpointPropertyFilters();

  /**
   * Returns the endpoint id
   */
  public abstract EndpointId endpointId();

  /**
   * Returns the number of endpoint changes after which an update is received
   */
  public abstract byte endpointChangeNotificationThreshold();

  /**
   * Returns the anchor info
   */
  public abstract AnchorInfo anchorInfo();
}
