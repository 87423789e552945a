/*
 * Wraps a list of ChannelIdErrorCode entries as an immutable PTTUnsolicited value. The list is
 * required at construction and is the only input to equality and hashing.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;

import java.util.List;

final class AutoValue_PTTUnsolicited extends PTTUnsolicited {

  private final List<ChannelIdErrorCode> channelsAndAssociatedCodesList;

  AutoValue_PTTUnsolicited(
      List<ChannelIdErrorCode> channelsAndAssociatedCodesList) {
    // An empty list is accepted here; only null is refused.
    if (channelsAndAssociatedCodesList == null) {
      throw new NullPointerException("Null channelsAndAssociatedCodesList");
    }
    this.channelsAndAssociatedCodesList = channelsAndAssociatedCodesList;
  }

  @Override
  List<ChannelIdErrorCode> channelsAndAssociatedCodesList() {
    return channelsAndAssociatedCodesList;
  }

  @Override
  public String toString() {
    return "PTTUnsolicited{"
        + "channelsAndAssociatedCodesList=" + channelsAndAssociatedCodesList
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTUnsolicited) {
      PTTUnsolicited that = (PTTUnsolicited) o;
      // The comparison depends on element order, since List equality checks entries position by
      // position.
      return (this.channelsAndAssociatedCodesList.equals(that.channelsAndAssociatedCodesList()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    // Hashing through the list keeps equal lists in equal buckets; an empty list hashes to 1, so
    // the result is 1000003 ^ 1 = 1000002.
    h ^= channelsAndAssociatedCodesList.hashCode();
    return h;
  }

}
