/*
 * Channel id and name, plus a package-private reserved short that create always sets to 0.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

public abstract class ChannelInfo {

  public abstract ChannelId channelId();

  public abstract String channelName();

  abstract short reserved();

  public static ChannelInfo create(final ChannelId channelId, final String channelName) {
    return new AutoValue_ChannelInfo(channelId, (short) 0, channelName);
  }

}
