/*
 * Carries an endpoint id, its properties and a channel. The id and properties are required, while
 * the channel may be null. The constructor checks the two required fields in order and stores the
 * channel unchecked. equals and hashCode therefore use direct calls for the first two fields and a
 * null-aware branch for the channel.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

final class AutoValue_SetEndpointPropertiesRequest extends SetEndpointPropertiesRequest {

  private final EndpointId endpointId;
  private final EndpointProperties properties;
  private final ChannelId channel;

  AutoValue_SetEndpointPropertiesRequest(
      EndpointId endpointId,
      EndpointProperties properties,
      ChannelId channel) {
    // When both endpointId and properties are null, the exception names endpointId because it is
    // checked first.
    if (endpointId == null) {
      throw new NullPointerException("Null endpointId");
    }
    this.endpointId = endpointId;
    if (properties == null) {
      throw new NullPointerException("Null properties");
    }
    this.properties = properties;
    // The only optional field here. A null channel is kept as null rather than rejected.
    this.channel = channel;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public EndpointProperties properties() {
    return properties;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public String toString() {
    return "SetEndpointPropertiesRequest{"
        + "endpointId=" + endpointId
        + ", properties=" + properties
        + ", channel=" + channel
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointPropertiesRequest) {
      SetEndpointPropertiesRequest that = (SetEndpointPropertiesRequest) o;
      // Two requests that both have a null channel count as equal. When exactly one side is null,
      // the result is false, and no exception is thrown.
      return (this.endpointId.equals(that.endpointId()))
           && (this.properties.equals(that.properties()))
           && (this.channel == null ? that.channel() == null : this.channel.equals(that.channel()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= endpointId.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    h$ *= 1000003;
    // A null channel contributes 0, which keeps hashCode consistent with equals treating two null
    // channels as equal.
    h$ ^= (channel == null) ? 0 : channel.hashCode();
    return h$;
  }

}
