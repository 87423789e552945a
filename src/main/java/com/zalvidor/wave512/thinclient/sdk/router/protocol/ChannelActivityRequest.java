/*
 * Immutable channel activity request holding only a ChannelId, built directly through the
 * generated constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

@AutoValue
public abstract class ChannelActivityRequest {
  public abstract ChannelId channel();
}
