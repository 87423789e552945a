/*
 * Holds one unsolicited channel-activity message as an immutable value: a channel id, a reserved
 * short, an endpoint total and a list of endpoint property entries. Instances come only from the
 * nested Builder. Its setters fill nullable slots, and buildInternal checks that all four are set
 * before it calls the private constructor. equals, hashCode and toString cover the same four
 * fields in the same order, so two messages are equal when every field matches, whatever their
 * concrete ChannelActivityUnsolicited subclass.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.List;

final class AutoValue_ChannelActivityUnsolicited extends ChannelActivityUnsolicited {

  private final ChannelId channelId;
  private final short reserved;
  private final short totalEndpoints;
  private final List<EndpointPropInfo> endpoints;

  /**
   * Private, so the only way in is Builder.buildInternal. The constructor does no null checks of
   * its own and relies on that method having already rejected missing values.
   */
  private AutoValue_ChannelActivityUnsolicited(
      ChannelId channelId,
      short reserved,
      short totalEndpoints,
      List<EndpointPropInfo> endpoints) {
    this.channelId = channelId;
    this.reserved = reserved;
    this.totalEndpoints = totalEndpoints;
    this.endpoints = endpoints;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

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
    return "ChannelActivityUnsolicited{"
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
    // Accepts any ChannelActivityUnsolicited, not just this class, and reads the other side
    // through its accessors. The id and the list are compared with equals, and the two shorts with
    // ==.
    if (o instanceof ChannelActivityUnsolicited) {
      ChannelActivityUnsolicited that = (ChannelActivityUnsolicited) o;
      return (this.channelId.equals(that.channelId()))
          && (this.reserved == that.reserved())
          && (this.totalEndpoints == that.totalEndpoints())
          && (this.endpoints.equals(that.endpoints()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // that field's hash. A short goes in as its sign-extended int, so reserved -1 XORs in -1,
    // which has all bits set.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    h$ ^= reserved;
    h$ *= 1000003;
    h$ ^= totalEndpoints;
    h$ *= 1000003;
    h$ ^= endpoints.hashCode();
    return h$;
  }

  static final class Builder extends ChannelActivityUnsolicited.Builder {
    private ChannelId channelId;
    /**
     * Boxed Short rather than short, so that null can mean not yet set; buildInternal checks for
     * that null.
     */
    private Short reserved;
    private Short totalEndpoints;
    private List<EndpointPropInfo> endpoints;
    @Override
    public ChannelActivityUnsolicited.Builder channelId(ChannelId channelId) {
      if (channelId == null) {
        throw new NullPointerException("Null channelId");
      }
      this.channelId = channelId;
      return this;
    }
    @Override
    ChannelActivityUnsolicited.Builder reserved(short reserved) {
      this.reserved = reserved;
      return this;
    }
    @Override
    public ChannelActivityUnsolicited.Builder totalEndpoints(short totalEndpoints) {
      this.totalEndpoints = totalEndpoints;
      return this;
    }
    @Override
    public ChannelActivityUnsolicited.Builder endpoints(List<EndpointPropInfo> endpoints) {
      if (endpoints == null) {
        throw new NullPointerException("Null endpoints");
      }
      this.endpoints = endpoints;
      return this;
    }
    @Override
    ChannelActivityUnsolicited buildInternal() {
      // Appends the name of every unset property before failing, so one exception lists them all.
      // With only channelId and endpoints set, the message reads: Missing required properties:
      // reserved totalEndpoints.
      String missing = "";
      if (this.channelId == null) {
        missing += " channelId";
      }
      if (this.reserved == null) {
        missing += " reserved";
      }
      if (this.totalEndpoints == null) {
        missing += " totalEndpoints";
      }
      if (this.endpoints == null) {
        missing += " endpoints";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ChannelActivityUnsolicited(
          this.channelId,
          this.reserved,
          this.totalEndpoints,
          this.endpoints);
    }
  }

}
