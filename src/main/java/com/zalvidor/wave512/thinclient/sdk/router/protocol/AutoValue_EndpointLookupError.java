/*
 * Immutable value pairing a channel id with an error code for a failed endpoint lookup. The
 * constructor rejects null for either one, channel first, which lets equals and hashCode call
 * methods on both fields directly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_EndpointLookupError extends EndpointLookupError {

  private final ChannelId channel;
  private final ErrorCode error;

  AutoValue_EndpointLookupError(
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
    return "EndpointLookupError{"
        + "channel=" + channel + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any EndpointLookupError subtype with an equal channel and an equal error counts as equal,
    // because the other side is read through its accessors rather than its fields.
    if (o instanceof EndpointLookupError) {
      EndpointLookupError that = (EndpointLookupError) o;
      return (this.channel.equals(that.channel()))
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
