/*
 * Holds a map from ChannelId to ErrorCode as an immutable SetActiveChannelsResponse value. The map
 * is required at construction and decides equals and hashCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

final class AutoValue_SetActiveChannelsResponse extends SetActiveChannelsResponse {

  private final Map<ChannelId, ErrorCode> channelsAndAssociatedCodes;

  AutoValue_SetActiveChannelsResponse(
      Map<ChannelId, ErrorCode> channelsAndAssociatedCodes) {
    if (channelsAndAssociatedCodes == null) {
      throw new NullPointerException("Null channelsAndAssociatedCodes");
    }
    // The map reference is kept as given, so the caller's later edits to it show through the
    // accessor and alter equality.
    this.channelsAndAssociatedCodes = channelsAndAssociatedCodes;
  }

  @Override
  public Map<ChannelId, ErrorCode> channelsAndAssociatedCodes() {
    return channelsAndAssociatedCodes;
  }

  @Override
  public String toString() {
    return "SetActiveChannelsResponse{"
        + "channelsAndAssociatedCodes=" + channelsAndAssociatedCodes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActiveChannelsResponse) {
      SetActiveChannelsResponse that = (SetActiveChannelsResponse) o;
      // Map equality ignores entry order and compares key-value pairs, so two responses match when
      // they report the same code for each channel.
      return (this.channelsAndAssociatedCodes.equals(that.channelsAndAssociatedCodes()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    // Map hashes sum the entry hashes, so the result does not depend on iteration order and stays
    // consistent with equals.
    h ^= channelsAndAssociatedCodes.hashCode();
    return h;
  }

}
