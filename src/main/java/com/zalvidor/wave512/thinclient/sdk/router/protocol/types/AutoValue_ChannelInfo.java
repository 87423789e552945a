/*
 * Stores a channel's id, name and reserved short as an immutable value with equality over all
 * three fields. The constructor takes reserved before the name, while the fields, toString and
 * equals list the name first; the differing types keep the two from being passed in swapped
 * positions.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * A channel of a profile. The constructor takes the fields in wire order: id, reserved, name.
 * Written by hand in the form AutoValue generates; no annotation processor runs in this build.
 */
final class AutoValue_ChannelInfo extends ChannelInfo {

  private final ChannelId channelId;
  private final String channelName;
  private final short reserved;

  AutoValue_ChannelInfo(
      ChannelId channelId,
      short reserved,
      String channelName) {
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    this.reserved = reserved;
    if (channelName == null) {
      throw new NullPointerException("Null channelName");
    }
    this.channelName = channelName;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  public String channelName() {
    return channelName;
  }

  /**
   * Package-private, yet it still takes part in equals and hashCode, so channels that differ only
   * in this value are unequal.
   */
  @Override
  short reserved() {
    return reserved;
  }

  @Override
  public String toString() {
    return "ChannelInfo{"
        + "channelId=" + channelId + ", "
        + "channelName=" + channelName + ", "
        + "reserved=" + reserved
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelInfo) {
      ChannelInfo that = (ChannelInfo) o;
      return (this.channelId.equals(that.channelId()))
          && (this.channelName.equals(that.channelName()))
          && (this.reserved == that.reserved());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    h$ ^= channelName.hashCode();
    h$ *= 1000003;
    h$ ^= reserved;
    return h$;
  }

}
