/*
 * Pairs a phone line string with an ErrorCode line state in an immutable
 * PhoneLineStatusUnsolicited value. Both parts are required, and equals, hashCode and toString are
 * built from both.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PhoneLineStatusUnsolicited extends PhoneLineStatusUnsolicited {

  private final String phoneLine;
  private final ErrorCode lineState;

  AutoValue_PhoneLineStatusUnsolicited(
      String phoneLine,
      ErrorCode lineState) {
    // The checks run in field order, so when both arguments are null the exception names
    // phoneLine.
    if (phoneLine == null) {
      throw new NullPointerException("Null phoneLine");
    }
    this.phoneLine = phoneLine;
    if (lineState == null) {
      throw new NullPointerException("Null lineState");
    }
    this.lineState = lineState;
  }

  @Override
  public String phoneLine() {
    return phoneLine;
  }

  @Override
  public ErrorCode lineState() {
    return lineState;
  }

  @Override
  public String toString() {
    return "PhoneLineStatusUnsolicited{"
        + "phoneLine=" + phoneLine + ", "
        + "lineState=" + lineState
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PhoneLineStatusUnsolicited) {
      PhoneLineStatusUnsolicited that = (PhoneLineStatusUnsolicited) o;
      // String equality is exact and case-sensitive, so line names that differ only in case count
      // as different.
      return (this.phoneLine.equals(that.phoneLine()))
           && (this.lineState.equals(that.lineState()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    // The line name is mixed in first and then multiplied, so swapping which field holds a given
    // hash changes the result.
    h ^= phoneLine.hashCode();
    h *= 1000003;
    h ^= lineState.hashCode();
    return h;
  }

}
