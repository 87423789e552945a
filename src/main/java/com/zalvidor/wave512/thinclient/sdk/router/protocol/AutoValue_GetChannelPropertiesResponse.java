/*
 * Immutable value holding a channel id and that channel's properties. Both are required and set
 * once in the constructor, and equals, hashCode and toString are all built from these two fields.
 * Two replies for the same channel with equal properties therefore compare equal and hash alike.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

/**
 * Reply to GET_CHANNEL_PROPERTIES. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_GetChannelPropertiesResponse extends GetChannelPropertiesResponse {

  private final ChannelId channelId;
  private final ChannelProperties channelProperties;

  AutoValue_GetChannelPropertiesResponse(
      ChannelId channelId,
      ChannelProperties channelProperties) {
    // Nulls are rejected here, before assignment, so equals and hashCode below can dereference
    // both fields without checks.
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    if (channelProperties == null) {
      throw new NullPointerException("Null channelProperties");
    }
    this.channelProperties = channelProperties;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  public ChannelProperties channelProperties() {
    return channelProperties;
  }

  @Override
  public String toString() {
    return "GetChannelPropertiesResponse{"
        + "channelId=" + channelId + ", "
        + "channelProperties=" + channelProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The test is against the abstract type and reads the other side through its accessors, so any
    // GetChannelPropertiesResponse with equal values counts as equal.
    if (o instanceof GetChannelPropertiesResponse) {
      GetChannelPropertiesResponse that = (GetChannelPropertiesResponse) o;
      return (this.channelId.equals(that.channelId()))
          && (this.channelProperties.equals(that.channelProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Each field is folded in by multiplying by 1000003 and then xoring its hash, so field order
    // matters; int overflow wraps silently and never throws.
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    h$ ^= channelProperties.hashCode();
    return h$;
  }

}
