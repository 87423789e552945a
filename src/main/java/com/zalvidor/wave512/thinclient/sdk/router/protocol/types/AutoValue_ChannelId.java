package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * A channel id; equal values are equal ids. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_ChannelId extends ChannelId {

  private final int value;

  AutoValue_ChannelId(
      int value) {
    this.value = value;
  }

  @Override
  public int value() {
    return value;
  }

  @Override
  public String toString() {
    return "ChannelId{"
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelId) {
      ChannelId that = (ChannelId) o;
      return (this.value == that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= value;
    return h$;
  }

}
