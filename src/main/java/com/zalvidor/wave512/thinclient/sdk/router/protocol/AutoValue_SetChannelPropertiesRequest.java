/*
 * Pairs a ChannelId with a map of property names to values in an immutable
 * SetChannelPropertiesRequest value. Both are required, and both feed equals, hashCode and
 * toString.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Map;

final class AutoValue_SetChannelPropertiesRequest extends SetChannelPropertiesRequest {

  private final ChannelId channel;
  private final Map<String, String> propertyNamesAndValues;

  AutoValue_SetChannelPropertiesRequest(
      ChannelId channel,
      Map<String, String> propertyNamesAndValues) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (propertyNamesAndValues == null) {
      throw new NullPointerException("Null propertyNamesAndValues");
    }
    // The map is stored as given, so an empty map is accepted and later changes by the caller
    // remain visible.
    this.propertyNamesAndValues = propertyNamesAndValues;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public Map<String, String> propertyNamesAndValues() {
    return propertyNamesAndValues;
  }

  @Override
  public String toString() {
    return "SetChannelPropertiesRequest{"
        + "channel=" + channel + ", "
        + "propertyNamesAndValues=" + propertyNamesAndValues
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetChannelPropertiesRequest) {
      SetChannelPropertiesRequest that = (SetChannelPropertiesRequest) o;
      // Map equality ignores insertion order, so two requests match when they set the same names
      // to the same values on an equal channel.
      return (this.channel.equals(that.channel()))
           && (this.propertyNamesAndValues.equals(that.propertyNamesAndValues()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= channel.hashCode();
    h *= 1000003;
    // Map hashes are order-independent sums of entry hashes, which keeps hashCode in step with the
    // map-based equals.
    h ^= propertyNamesAndValues.hashCode();
    return h;
  }

}
