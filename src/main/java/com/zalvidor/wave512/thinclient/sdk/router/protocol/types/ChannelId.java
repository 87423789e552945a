package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

public abstract class ChannelId {

  /**
   * Reserved value for identifying the SPC channel
   */
  private static final int CHANNEL_ID_SPC = 0;

  /**
   * The shared SPC channel id, created on first use.
   */
  private static ChannelId spc;

  /**
   * Synchronized so that concurrent first calls all get one shared instance. This is the only way
   * to obtain the value 0.
   */
  public static synchronized ChannelId SPC() {
    if (spc == null) {
      spc = new AutoValue_ChannelId(CHANNEL_ID_SPC);
    }
    return spc;
  }

  /**
   * Create a new ChannelId with the given value.
   *
   * @param value the channel value
   * @return the new ChannelId
   */
  public static ChannelId create(final int value) {
    // Reserve 0 for SPC
    if (value == 0) {
      throw new IllegalArgumentException("Do not use 0 for Channel ID; use ChannelId.SPC() if needed");
    }
    return new AutoValue_ChannelId(value);
  }

  /**
   * Obtain the value represented by the ChannelId.
   *
   * @return the contained int value
   */
  public abstract int value();

  /**
   * Can be used to check if value provided is a valid Channel ID
   *
   * @return {@code true} if a valid Channel ID, otherwise {@code false}
   */
  public boolean isValid() {
    // Zero (the SPC value) and negatives count as invalid, even though create() accepts negatives.
    return value() > CHANNEL_ID_SPC;
  }

}
