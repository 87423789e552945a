/*
 * Holds the list of ChannelId values for a SetActiveChannelsRequest as an immutable value.
 * Equality and hashing follow that list alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_SetActiveChannelsRequest extends SetActiveChannelsRequest {

  private final List<ChannelId> channels;

  AutoValue_SetActiveChannelsRequest(
      List<ChannelId> channels) {
    // Only null is refused; an empty or duplicate-containing list is stored as given.
    if (channels == null) {
      throw new NullPointerException("Null channels");
    }
    this.channels = channels;
  }

  @Override
  public List<ChannelId> channels() {
    return channels;
  }

  @Override
  public String toString() {
    return "SetActiveChannelsRequest{"
        + "channels=" + channels
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActiveChannelsRequest) {
      SetActiveChannelsRequest that = (SetActiveChannelsRequest) o;
      // List equality is positional, so the same channels in another order make the requests
      // unequal.
      return (this.channels.equals(that.channels()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= channels.hashCode();
    return h;
  }

}
