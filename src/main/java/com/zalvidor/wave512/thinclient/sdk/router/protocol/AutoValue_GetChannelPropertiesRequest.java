/*
 * Immutable value naming a channel and a list of property names to request from it. The
 * constructor rejects null for either one, channel first. equals, hashCode and toString cover both
 * fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_GetChannelPropertiesRequest extends GetChannelPropertiesRequest {

  private final ChannelId channel;
  private final List<String> propertyNames;

  AutoValue_GetChannelPropertiesRequest(
      ChannelId channel,
      List<String> propertyNames) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    // An empty list passes this check, and null names inside the list are not inspected.
    if (propertyNames == null) {
      throw new NullPointerException("Null propertyNames");
    }
    this.propertyNames = propertyNames;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public List<String> propertyNames() {
    return propertyNames;
  }

  @Override
  public String toString() {
    return "GetChannelPropertiesRequest{"
        + "channel=" + channel + ", "
        + "propertyNames=" + propertyNames
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetChannelPropertiesRequest) {
      GetChannelPropertiesRequest that = (GetChannelPropertiesRequest) o;
      // Property names are compared as lists, so order and duplicates count: [a, b] differs from
      // [b, a] and from [a, b, b].
      return (this.channel.equals(that.channel()))
          && (this.propertyNames.equals(that.propertyNames()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    h$ *= 1000003;
    h$ ^= propertyNames.hashCode();
    return h$;
  }

}
