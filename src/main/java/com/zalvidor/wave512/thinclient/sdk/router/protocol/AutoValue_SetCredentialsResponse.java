/*
 * Carries a successful reply: a selected profile byte plus five collections (profiles, channels,
 * phone lines, capabilities and a string-to-string configuration map). None of the collections may
 * be null, so the constructor checks each one in parameter order. It stores the references as
 * given, and the accessors return them unchanged. Because every field is non-null, equals and
 * hashCode use each field directly with no null branches, in the same order as the constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;
import java.util.Map;

final class AutoValue_SetCredentialsResponse extends SetCredentialsResponse {

  /**
   * A primitive byte that can never be null. A negative value still affects hashCode through sign
   * extension.
   */
  private final byte selectedProfile;
  private final List<ProfileInfo> profiles;
  private final List<ChannelInfo> channels;
  private final List<String> phoneLines;
  private final List<String> capabilities;
  private final Map<String, String> configurationInfo;

  AutoValue_SetCredentialsResponse(
      byte selectedProfile,
      List<ProfileInfo> profiles,
      List<ChannelInfo> channels,
      List<String> phoneLines,
      List<String> capabilities,
      Map<String, String> configurationInfo) {
    // selectedProfile needs no check, so it is assigned first. The first null collection met ends
    // construction with a NullPointerException that names it, and none of the later checks run.
    this.selectedProfile = selectedProfile;
    if (profiles == null) {
      throw new NullPointerException("Null profiles");
    }
    this.profiles = profiles;
    if (channels == null) {
      throw new NullPointerException("Null channels");
    }
    this.channels = channels;
    if (phoneLines == null) {
      throw new NullPointerException("Null phoneLines");
    }
    this.phoneLines = phoneLines;
    if (capabilities == null) {
      throw new NullPointerException("Null capabilities");
    }
    this.capabilities = capabilities;
    if (configurationInfo == null) {
      throw new NullPointerException("Null configurationInfo");
    }
    this.configurationInfo = configurationInfo;
  }

  @Override
  public byte selectedProfile() {
    return selectedProfile;
  }

  @Override
  public List<ProfileInfo> profiles() {
    return profiles;
  }

  @Override
  public List<ChannelInfo> channels() {
    return channels;
  }

  @Override
  public List<String> phoneLines() {
    return phoneLines;
  }

  @Override
  public List<String> capabilities() {
    return capabilities;
  }

  @Override
  public Map<String, String> configurationInfo() {
    return configurationInfo;
  }

  @Override
  public String toString() {
    return "SetCredentialsResponse{"
        + "selectedProfile=" + selectedProfile
        + ", profiles=" + profiles
        + ", channels=" + channels
        + ", phoneLines=" + phoneLines
        + ", capabilities=" + capabilities
        + ", configurationInfo=" + configurationInfo
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetCredentialsResponse) {
      SetCredentialsResponse that = (SetCredentialsResponse) o;
      // Accepts any SetCredentialsResponse. The lists match element by element in order, the map
      // matches entry by entry, and the byte matches by value.
      return (this.selectedProfile == that.selectedProfile())
           && (this.profiles.equals(that.profiles()))
           && (this.channels.equals(that.channels()))
           && (this.phoneLines.equals(that.phoneLines()))
           && (this.capabilities.equals(that.capabilities()))
           && (this.configurationInfo.equals(that.configurationInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeds with 1, multiplies by 1000003 before each field and XORs it in. The six fields are
    // mixed in declaration order.
    int h$ = 1;
    h$ *= 1000003;
    // The byte widens to int with sign extension before the XOR. At this point h$ is 1000003, so a
    // selectedProfile of -1 gives 1000003 ^ -1 = -1000004.
    h$ ^= selectedProfile;
    h$ *= 1000003;
    h$ ^= profiles.hashCode();
    h$ *= 1000003;
    h$ ^= channels.hashCode();
    h$ *= 1000003;
    h$ ^= phoneLines.hashCode();
    h$ *= 1000003;
    h$ ^= capabilities.hashCode();
    h$ *= 1000003;
    h$ ^= configurationInfo.hashCode();
    return h$;
  }

}
