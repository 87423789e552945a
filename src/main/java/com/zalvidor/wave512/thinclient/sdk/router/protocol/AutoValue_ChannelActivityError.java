/*
 * Immutable failed channel-activity reply pairing a ChannelId with an error code, built by the
 * package-private constructor, with equality, hashing and a readable string over both.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error reply to CHANNEL_ACTIVITY. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_ChannelActivityError extends ChannelActivityError {

  private final ChannelId channel;
  private final ErrorCode error;

  AutoValue_ChannelActivityError(
      ChannelId channel,
      ErrorCode error) {
    // Both fields are checked in order, so with both null the exception names channel; no instance
    // holds null.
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
    return "ChannelActivityError{"
        + "channel=" + channel + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelActivityError) {
      ChannelActivityError that = (ChannelActivityError) o;
      // Equality rests on the own equals of ChannelId and of the error code, and accepts any
      // ChannelActivityError implementation.
      return (this.channel.equals(that.channel()))
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Two rounds of multiplying by 1000003 and xoring, channel first, then error.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
