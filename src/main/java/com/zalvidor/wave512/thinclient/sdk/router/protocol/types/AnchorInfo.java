package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * Where a filtered endpoint list starts and how much of it to send: a 32-bit anchor value, the
 * anchor type, then the 16-bit counts before and after the anchor, in that wire order.
 */
public abstract class AnchorInfo {

  public abstract int anchorValue();

  public abstract AnchorType anchorType();

  public abstract short before();

  public abstract short after();

  public static AnchorInfo create(final int anchorValue, final AnchorType anchorType, final short before, final short after) {
    return new AutoValue_AnchorInfo(anchorValue, anchorType, before, after);
  }

}
