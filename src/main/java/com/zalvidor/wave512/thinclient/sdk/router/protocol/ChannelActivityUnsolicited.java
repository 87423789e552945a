/*
 * Immutable value for unsolicited channel activity with the same fields as the response: the
 * channel, a reserved short, an endpoint total and the endpoint list. Its builder keeps the
 * reserved setter package-private.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.List;

@AutoValue
public abstract class ChannelActivityUnsolicited {
  public abstract ChannelId channelId();

  abstract short reserved();

  public abstract short totalEndpoints();

  public abstract List<EndpointPropInfo> endpoints();

  public static Builder builder() {
    return new AutoValue_ChannelActivityUnsolicited.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * Sets reserved to 0 before delegating to the generated buildInternal, so every value built
     * here carries 0 in that field, whatever was set before.
     */
    public ChannelActivityUnsolicited build() {
      reserved((short) 0);
      return buildInternal();
    }

    abstract ChannelActivityUnsolicited buildInternal();

    abstract Builder reserved(short reserved);

    public abstract Builder channelId(ChannelId channelId);

    public abstract Builder totalEndpoints(short totalEndpoints);

    public abstract Builder endpoints(List<EndpointPropInfo> endpoints);
  }
}
