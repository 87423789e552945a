/*
 * Pairs an int call id with a required ErrorCode in an immutable PTTOnUnsolicited value. Null is
 * refused once at construction, so equals, hashCode and toString never meet a null error.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PTTOnUnsolicited extends PTTOnUnsolicited {

  private final int callId;
  private final ErrorCode error;

  AutoValue_PTTOnUnsolicited(
      int callId,
      ErrorCode error) {
    this.callId = callId;
    // The check runs after callId is assigned but before error is, so a failed call never yields a
    // usable object.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "PTTOnUnsolicited{"
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTOnUnsolicited) {
      PTTOnUnsolicited that = (PTTOnUnsolicited) o;
      // The comparison is made against the abstract type's accessors, so any PTTOnUnsolicited with
      // the same call id and an equal error matches.
      return (this.callId == that.callId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= callId;
    // Seed, XOR, multiply and XOR again: the int product may overflow and wrap, which only
    // scrambles bits and is harmless for hashing.
    h *= 1000003;
    h ^= error.hashCode();
    return h;
  }

}
