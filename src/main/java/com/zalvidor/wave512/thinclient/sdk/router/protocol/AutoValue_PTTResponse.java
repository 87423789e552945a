/*
 * Wraps a list of ChannelIdErrorCode entries as an immutable PTTResponse value. The constructor
 * refuses null, and equals and hashCode both delegate to the list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;

import java.util.List;

final class AutoValue_PTTResponse extends PTTResponse {

  private final List<ChannelIdErrorCode> channelsAndAssociatedCodesList;

  AutoValue_PTTResponse(
      List<ChannelIdErrorCode> channelsAndAssociatedCodesList) {
    if (channelsAndAssociatedCodesList == null) {
      throw new NullPointerException("Null channelsAndAssociatedCodesList");
    }
    // The list reference is stored without copying, so the value only stays fixed if the caller
    // leaves that list alone.
    this.channelsAndAssociatedCodesList = channelsAndAssociatedCodesList;
  }

  @Override
  List<ChannelIdErrorCode> channelsAndAssociatedCodesList() {
    return channelsAndAssociatedCodesList;
  }

  @Override
  public String toString() {
    return "PTTResponse{"
        + "channelsAndAssociatedCodesList=" + channelsAndAssociatedCodesList
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTResponse) {
      PTTResponse that = (PTTResponse) o;
      // List equality compares elements in order, so the same entries in a different order make
      // two responses unequal.
      return (this.channelsAndAssociatedCodesList.equals(that.channelsAndAssociatedCodesList()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    // The list's own hash is XORed into the seed 1000003, which keeps hashCode consistent with the
    // list-based equals.
    h ^= channelsAndAssociatedCodesList.hashCode();
    return h;
  }

}
