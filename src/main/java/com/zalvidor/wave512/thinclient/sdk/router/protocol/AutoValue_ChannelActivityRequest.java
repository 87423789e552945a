package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

/**
 * Asks for the activity of one channel. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_ChannelActivityRequest extends ChannelActivityRequest {

  private final ChannelId channel;

  AutoValue_ChannelActivityRequest(
      ChannelId channel) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public String toString() {
    return "ChannelActivityRequest{"
        + "channel=" + channel
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelActivityRequest) {
      ChannelActivityRequest that = (ChannelActivityRequest) o;
      return (this.channel.equals(that.channel()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    return h$;
  }

}
