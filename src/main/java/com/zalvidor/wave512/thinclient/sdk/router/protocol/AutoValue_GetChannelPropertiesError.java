/*
 * Immutable value pairing a channel id with an error code for a failed channel-properties request.
 * The constructor null-checks channel and then error. equals, hashCode and toString cover both
 * fields in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_GetChannelPropertiesError extends GetChannelPropertiesError {

  private final ChannelId channel;
  private final ErrorCode error;

  AutoValue_GetChannelPropertiesError(
      ChannelId channel,
      ErrorCode error) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "GetChannelPropertiesError{"
        + "channel=" + channel + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetChannelPropertiesError) {
      GetChannelPropertiesError that = (GetChannelPropertiesError) o;
      return (this.channel.equals(that.channel()))
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With channel hash C and error hash E, the result is ((1000003 ^ C) * 1000003) ^ E in
    // wrapping int arithmetic, so swapping which value sits in which field usually changes the
    // hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
