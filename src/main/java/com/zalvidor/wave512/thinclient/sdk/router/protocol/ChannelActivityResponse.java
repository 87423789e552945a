/*
 * Immutable channel activity response holding the channel, a reserved short, an endpoint total and
 * the endpoint list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.List;

@AutoValue
public abstract class ChannelActivityResponse {
  public abstract ChannelId channelId();

  /**
   * Package-private, so only code in this package, such as the adapter, sees the reserved value.
   */
  abstract short reserved();

  public abstract short totalEndpoints();

  public abstract List<EndpointPropInfo> endpoints();
}
