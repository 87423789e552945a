/*
 * Pairs an int call id with an ErrorCode in an immutable PTTOnResponse value. The constructor
 * refuses a null error, so equals and hashCode can call methods on it without null checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PTTOnResponse extends PTTOnResponse {

  private final int callId;
  private final ErrorCode error;

  AutoValue_PTTOnResponse(
      int callId,
      ErrorCode error) {
    this.callId = callId;
    // Fails at construction, with the property named in the message, rather than later inside
    // equals or hashCode.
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
    return "PTTOnResponse{"
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTOnResponse) {
      PTTOnResponse that = (PTTOnResponse) o;
      // Both fields must agree, read through the other object's accessors so that any
      // PTTOnResponse can match.
      return (this.callId == that.callId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= callId;
    // The multiply between fields makes the order of fields matter in the hash. For callId 0 the
    // product wraps in int arithmetic to -721379959 before the error hash is XORed in.
    h *= 1000003;
    h ^= error.hashCode();
    return h;
  }

}
