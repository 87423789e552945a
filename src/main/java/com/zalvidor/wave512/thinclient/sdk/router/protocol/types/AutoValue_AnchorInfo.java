/*
 * Holds the four anchor fields as final values and gives AnchorInfo value semantics: equality and
 * hash depend only on the fields, so two anchors built from the same numbers are interchangeable
 * in comparisons and as map keys. The constructor rejects a null anchor type, which lets equals
 * and hashCode dereference it without checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * Anchor of an endpoint filter. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_AnchorInfo extends AnchorInfo {

  private final int anchorValue;
  private final AnchorType anchorType;
  private final short before;
  private final short after;

  AutoValue_AnchorInfo(
      int anchorValue,
      AnchorType anchorType,
      short before,
      short after) {
    this.anchorValue = anchorValue;
    if (anchorType == null) {
      throw new NullPointerException("Null anchorType");
    }
    this.anchorType = anchorType;
    this.before = before;
    this.after = after;
  }

  @Override
  public int anchorValue() {
    return anchorValue;
  }

  @Override
  public AnchorType anchorType() {
    return anchorType;
  }

  @Override
  public short before() {
    return before;
  }

  @Override
  public short after() {
    return after;
  }

  @Override
  public String toString() {
    return "AnchorInfo{"
        + "anchorValue=" + anchorValue + ", "
        + "anchorType=" + anchorType + ", "
        + "before=" + before + ", "
        + "after=" + after
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnchorInfo) {
      AnchorInfo that = (AnchorInfo) o;
      return (this.anchorValue == that.anchorValue())
          && (this.anchorType.equals(that.anchorType()))
          && (this.before == that.before())
          && (this.after == that.after());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in a field, wrapping on int overflow; a short is
    // sign-extended first, so before = -1 flips all 32 bits.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= anchorValue;
    h$ *= 1000003;
    h$ ^= anchorType.hashCode();
    h$ *= 1000003;
    h$ ^= before;
    h$ *= 1000003;
    h$ ^= after;
    return h$;
  }

}
