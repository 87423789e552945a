/*
 * Immutable channel-activity reply holding a ChannelId, a reserved short, an endpoint count and a
 * list of EndpointPropInfo, made by the package-private constructor, which rejects a null channel
 * id or list. equals, hashCode and toString include the reserved value too.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.List;

/**
 * Reply to CHANNEL_ACTIVITY. The reserved field is kept as read, so it is written back unchanged.
 * Written by hand in the form AutoValue generates; no annotation processor runs in this build.
 */
final class AutoValue_ChannelActivityResponse extends ChannelActivityResponse {

  private final ChannelId channelId;
  private final short reserved;
  private final short totalEndpoints;
  private final List<EndpointPropInfo> endpoints;

  AutoValue_ChannelActivityResponse(
      ChannelId channelId,
      short reserved,
      short totalEndpoints,
      List<EndpointPropInfo> endpoints) {
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    // Both shorts accept any value, and nothing here ties totalEndpoints to endpoints.size().
    this.reserved = reserved;
    this.totalEndpoints = totalEndpoints;
    if (endpoints == null) {
      throw new NullPointerException("Null endpoints");
    }
    // The list reference is stored as passed, so later changes to that list show through
    // endpoints() and affect equals and hashCode.
    this.endpoints = endpoints;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  /**
   * Package-private, unlike the other accessors, so code outside this package cannot read the
   * reserved value.
   */
  @Override
  short reserved() {
    return reserved;
  }

  @Override
  public short totalEndpoints() {
    return totalEndpoints;
  }

  @Override
  public List<EndpointPropInfo> endpoints() {
    return endpoints;
  }

  @Override
  public String toString() {
    return "ChannelActivityResponse{"
        + "channelId=" + channelId + ", "
        + "reserved=" + reserved + ", "
        + "totalEndpoints=" + totalEndpoints + ", "
        + "endpoints=" + endpoints
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelActivityResponse) {
      ChannelActivityResponse that = (ChannelActivityResponse) o;
      return (this.channelId.equals(that.channelId()))
          && (this.reserved == that.reserved())
          && (this.totalEndpoints == that.totalEndpoints())
          && (this.endpoints.equals(that.endpoints()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    // Shorts widen to int before the xor; a negative reserved value sign-extends, so -1 flips
    // every bit of the running hash.
    h$ ^= reserved;
    h$ *= 1000003;
    h$ ^= totalEndpoints;
    h$ *= 1000003;
    // endpoints.hashCode follows the List contract, so equal lists with the same order hash alike.
    h$ ^= endpoints.hashCode();
    return h$;
  }

}
