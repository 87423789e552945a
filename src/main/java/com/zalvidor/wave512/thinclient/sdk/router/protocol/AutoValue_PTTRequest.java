/*
 * Holds a channel list and a one-byte emergency flag as an immutable PTTRequest value. The nested
 * Builder collects both values and checks that each was set. Only build() can reach the private
 * constructor, so every instance goes through the builder's checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_PTTRequest extends PTTRequest {

  private final List<ChannelId> channels;
  private final byte emergencyFlag;

  /**
   * There is no null check here because the private constructor is only called from build(), which
   * has already rejected a missing channels list.
   */
  private AutoValue_PTTRequest(
      List<ChannelId> channels,
      byte emergencyFlag) {
    // The list reference is kept as given, so later changes the caller makes to that list show
    // through channels().
    this.channels = channels;
    this.emergencyFlag = emergencyFlag;
  }

  @Override
  public List<ChannelId> channels() {
    return channels;
  }

  @Override
  byte emergencyFlag() {
    return emergencyFlag;
  }

  @Override
  public String toString() {
    return "PTTRequest{"
        + "channels=" + channels + ", "
        + "emergencyFlag=" + emergencyFlag
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTRequest) {
      PTTRequest that = (PTTRequest) o;
      return (this.channels.equals(that.channels()))
           && (this.emergencyFlag == that.emergencyFlag());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= channels.hashCode();
    h *= 1000003;
    // The byte is sign-extended before XOR, so a flag of -1 flips every bit of h while a flag of 1
    // flips only the lowest bit.
    h ^= emergencyFlag;
    return h;
  }

  static final class Builder extends PTTRequest.Builder {
    private List<ChannelId> channels;
    /**
     * Boxed Byte so that null can mean "never set"; a primitive byte would default to 0 and hide a
     * missing call.
     */
    private Byte emergencyFlag;
    Builder() {
    }
    @Override
    public PTTRequest.Builder channels(List<ChannelId> channels) {
      // Rejects null at once, so build() only reports channels missing when the setter was never
      // called.
      if (channels == null) {
        throw new NullPointerException("Null channels");
      }
      this.channels = channels;
      return this;
    }
    @Override
    PTTRequest.Builder emergencyFlag(byte emergencyFlag) {
      this.emergencyFlag = emergencyFlag;
      return this;
    }
    @Override
    public PTTRequest build() {
      // Collects every missing property name before failing, so one exception lists them all. For
      // example, calling neither setter yields "Missing required properties: channels
      // emergencyFlag".
      String missing = "";
      if (this.channels == null) {
        missing += " channels";
      }
      if (this.emergencyFlag == null) {
        missing += " emergencyFlag";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PTTRequest(
          this.channels,
          this.emergencyFlag);
    }
  }

}
