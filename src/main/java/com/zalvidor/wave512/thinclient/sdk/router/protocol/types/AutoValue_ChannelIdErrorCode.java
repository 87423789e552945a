/*
 * Pairs a channel id with its error code as an immutable value; both are required, so a null for
 * either fails at construction with a NullPointerException naming the field. Equality and hash
 * come from the two fields' own equals and hashCode, so two results for the same channel with
 * different codes are unequal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * One channel with its result code. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_ChannelIdErrorCode extends ChannelIdErrorCode {

  private final ChannelId channelId;
  private final ErrorCode errorCode;

  AutoValue_ChannelIdErrorCode(
      ChannelId channelId,
      ErrorCode errorCode) {
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    if (errorCode == null) {
      throw new NullPointerException("Null errorCode");
    }
    this.errorCode = errorCode;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  public ErrorCode errorCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    return "ChannelIdErrorCode{"
        + "channelId=" + channelId + ", "
        + "errorCode=" + errorCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ChannelIdErrorCode, not only this class, and compares through its accessors.
    if (o instanceof ChannelIdErrorCode) {
      ChannelIdErrorCode that = (ChannelIdErrorCode) o;
      return (this.channelId.equals(that.channelId()))
          && (this.errorCode.equals(that.errorCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    h$ ^= errorCode.hashCode();
    return h$;
  }

}
