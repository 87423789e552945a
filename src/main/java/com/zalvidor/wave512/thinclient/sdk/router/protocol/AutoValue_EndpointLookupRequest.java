/*
 * Immutable value describing one page of an endpoint lookup on a channel: include and exclude flag
 * sets, a page size byte, a page number short and a name prefix. The constructor null-checks the
 * four reference fields as it assigns them, in declaration order. It stores the two numeric fields
 * unchecked. equals, hashCode and toString use all six fields in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;

final class AutoValue_EndpointLookupRequest extends EndpointLookupRequest {

  private final ChannelId channel;
  private final EndpointFlags includeFlags;
  private final EndpointFlags excludeFlags;
  private final byte pageSize;
  private final short pageNumber;
  private final String nameBeginsWith;

  AutoValue_EndpointLookupRequest(
      ChannelId channel,
      EndpointFlags includeFlags,
      EndpointFlags excludeFlags,
      byte pageSize,
      short pageNumber,
      String nameBeginsWith) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (includeFlags == null) {
      throw new NullPointerException("Null includeFlags");
    }
    this.includeFlags = includeFlags;
    if (excludeFlags == null) {
      throw new NullPointerException("Null excludeFlags");
    }
    this.excludeFlags = excludeFlags;
    // No range checks here: pageSize is a signed byte holding -128 to 127, and pageNumber is a
    // signed short, so zero or negative values are stored as given.
    this.pageSize = pageSize;
    this.pageNumber = pageNumber;
    // An empty nameBeginsWith is accepted; only null fails.
    if (nameBeginsWith == null) {
      throw new NullPointerException("Null nameBeginsWith");
    }
    this.nameBeginsWith = nameBeginsWith;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public EndpointFlags includeFlags() {
    return includeFlags;
  }

  @Override
  public EndpointFlags excludeFlags() {
    return excludeFlags;
  }

  @Override
  public byte pageSize() {
    return pageSize;
  }

  @Override
  public short pageNumber() {
    return pageNumber;
  }

  @Override
  public String nameBeginsWith() {
    return nameBeginsWith;
  }

  @Override
  public String toString() {
    return "EndpointLookupRequest{"
        + "channel=" + channel + ", "
        + "includeFlags=" + includeFlags + ", "
        + "excludeFlags=" + excludeFlags + ", "
        + "pageSize=" + pageSize + ", "
        + "pageNumber=" + pageNumber + ", "
        + "nameBeginsWith=" + nameBeginsWith
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointLookupRequest) {
      EndpointLookupRequest that = (EndpointLookupRequest) o;
      // Flag sets are compared with EndpointFlags.equals, the primitives with ==, and the prefix
      // string by exact content.
      return (this.channel.equals(that.channel()))
          && (this.includeFlags.equals(that.includeFlags()))
          && (this.excludeFlags.equals(that.excludeFlags()))
          && (this.pageSize == that.pageSize())
          && (this.pageNumber == that.pageNumber())
          && (this.nameBeginsWith.equals(that.nameBeginsWith()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    h$ *= 1000003;
    h$ ^= includeFlags.hashCode();
    h$ *= 1000003;
    h$ ^= excludeFlags.hashCode();
    h$ *= 1000003;
    // The byte and short fields are widened to int with sign extension before the XOR, so pageSize
    // -1 flips every bit of h, while pageSize 1 flips only the lowest bit.
    h$ ^= pageSize;
    h$ *= 1000003;
    h$ ^= pageNumber;
    h$ *= 1000003;
    h$ ^= nameBeginsWith.hashCode();
    return h$;
  }

}
