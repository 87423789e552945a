/*
 * Immutable value for one page of endpoint lookup results: the channel, the page number, the total
 * page count and the endpoints on that page. The constructor null-checks channel and endpoints and
 * stores the two shorts unchecked. Nothing here ties pageNumber to nrOfPages, or the list size to
 * any page size. equals, hashCode and toString cover all four fields in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;

import java.util.List;

final class AutoValue_EndpointLookupResponse extends EndpointLookupResponse {

  private final ChannelId channel;
  private final short pageNumber;
  private final short nrOfPages;
  private final List<EndpointInfo> endpoints;

  AutoValue_EndpointLookupResponse(
      ChannelId channel,
      short pageNumber,
      short nrOfPages,
      List<EndpointInfo> endpoints) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    this.pageNumber = pageNumber;
    this.nrOfPages = nrOfPages;
    // An empty endpoints list passes, since only null is rejected, so empty pages are allowed.
    if (endpoints == null) {
      throw new NullPointerException("Null endpoints");
    }
    this.endpoints = endpoints;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public short pageNumber() {
    return pageNumber;
  }

  @Override
  public short nrOfPages() {
    return nrOfPages;
  }

  @Override
  public List<EndpointInfo> endpoints() {
    return endpoints;
  }

  @Override
  public String toString() {
    return "EndpointLookupResponse{"
        + "channel=" + channel + ", "
        + "pageNumber=" + pageNumber + ", "
        + "nrOfPages=" + nrOfPages + ", "
        + "endpoints=" + endpoints
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointLookupResponse) {
      EndpointLookupResponse that = (EndpointLookupResponse) o;
      // Endpoints are compared by List.equals, element by element and in order, so the same
      // entries in another order make two responses unequal.
      return (this.channel.equals(that.channel()))
          && (this.pageNumber == that.pageNumber())
          && (this.nrOfPages == that.nrOfPages())
          && (this.endpoints.equals(that.endpoints()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    h$ *= 1000003;
    h$ ^= pageNumber;
    h$ *= 1000003;
    h$ ^= nrOfPages;
    h$ *= 1000003;
    h$ ^= endpoints.hashCode();
    return h$;
  }

}
