/*
 * Immutable value describing an unsolicited configuration change: a reconnect flag byte, the kind
 * of change, the affected channel, a profile name and a list of phone lines. The constructor
 * null-checks the four reference fields in declaration order, so the first null one names itself
 * in the NullPointerException. equals, hashCode and toString walk all five fields in that same
 * order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;

import java.util.List;

final class AutoValue_ConfigChangeUnsolicited extends ConfigChangeUnsolicited {

  /**
   * Kept as a raw byte with a package-private accessor. equals compares it by value, and hashCode
   * XORs it in after sign extension, so byte -1 contributes -1, which has all bits set.
   */
  private final byte reconnectNeeded;
  private final ConfigChangeType changeType;
  private final ChannelId channelId;
  private final String profileName;
  private final List<String> phoneLines;

  AutoValue_ConfigChangeUnsolicited(
      byte reconnectNeeded,
      ConfigChangeType changeType,
      ChannelId channelId,
      String profileName,
      List<String> phoneLines) {
    this.reconnectNeeded = reconnectNeeded;
    if (changeType == null) {
      throw new NullPointerException("Null changeType");
    }
    this.changeType = changeType;
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    // An empty profileName or an empty phoneLines list passes these checks; only null is rejected.
    if (profileName == null) {
      throw new NullPointerException("Null profileName");
    }
    this.profileName = profileName;
    if (phoneLines == null) {
      throw new NullPointerException("Null phoneLines");
    }
    this.phoneLines = phoneLines;
  }

  @Override
  byte reconnectNeeded() {
    return reconnectNeeded;
  }

  @Override
  public ConfigChangeType changeType() {
    return changeType;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  public String profileName() {
    return profileName;
  }

  @Override
  public List<String> phoneLines() {
    return phoneLines;
  }

  @Override
  public String toString() {
    return "ConfigChangeUnsolicited{"
        + "reconnectNeeded=" + reconnectNeeded + ", "
        + "changeType=" + changeType + ", "
        + "channelId=" + channelId + ", "
        + "profileName=" + profileName + ", "
        + "phoneLines=" + phoneLines
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConfigChangeUnsolicited) {
      ConfigChangeUnsolicited that = (ConfigChangeUnsolicited) o;
      // List equality is element by element and depends on order, so the same phone lines in a
      // different order make two messages unequal.
      return (this.reconnectNeeded == that.reconnectNeeded())
          && (this.changeType.equals(that.changeType()))
          && (this.channelId.equals(that.channelId()))
          && (this.profileName.equals(that.profileName()))
          && (this.phoneLines.equals(that.phoneLines()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= reconnectNeeded;
    h$ *= 1000003;
    h$ ^= changeType.hashCode();
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    h$ ^= profileName.hashCode();
    h$ *= 1000003;
    h$ ^= phoneLines.hashCode();
    return h$;
  }

}
