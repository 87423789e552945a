/*
 * Pairs a ChannelId with an ErrorCode in an immutable SetChannelPropertiesError value. Both are
 * required at construction, which lets equals and hashCode call methods on them with no null
 * guards.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetChannelPropertiesError extends SetChannelPropertiesError {

  private final ChannelId channel;
  private final ErrorCode error;

  AutoValue_SetChannelPropertiesError(
      ChannelId channel,
      ErrorCode error) {
    // The channel is checked and assigned before the error, so when both are null the message
    // names channel.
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
    return "SetChannelPropertiesError{"
        + "channel=" + channel + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetChannelPropertiesError) {
      SetChannelPropertiesError that = (SetChannelPropertiesError) o;
      // Both channel and error must be equal. The && stops after a channel mismatch, so error is
      // then never compared.
      return (this.channel.equals(that.channel()))
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= channel.hashCode();
    // The multiply keeps the two fields apart, so a channel and error with swapped hashes do not
    // land on the same value.
    h *= 1000003;
    h ^= error.hashCode();
    return h;
  }

}
