/*
 * Immutable error value for channel activity that pairs a ChannelId with an ErrorCode; instances
 * come from the generated AutoValue constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class ChannelActivityError {
  public abstract ChannelId channel();
  public abstract ErrorCode error();
}
