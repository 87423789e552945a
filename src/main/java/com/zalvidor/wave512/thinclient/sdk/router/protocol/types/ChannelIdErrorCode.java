/*
 * Immutable pairing of a channel id with an error code. create hands both straight to the value
 * constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

public abstract class ChannelIdErrorCode {

  public abstract ChannelId channelId();

  public abstract ErrorCode errorCode();

  public static ChannelIdErrorCode create(final ChannelId channelId, final ErrorCode errorCode) {
    return new AutoValue_ChannelIdErrorCode(channelId, errorCode);
  }

}
