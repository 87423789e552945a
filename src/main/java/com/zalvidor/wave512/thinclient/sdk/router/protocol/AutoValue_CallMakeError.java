/*
 * Immutable failed call-setup reply holding a call id, a destination string and an error code,
 * created by the package-private constructor, with equality, hashing and a readable string over
 * all three fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error reply to CALL_MAKE. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_CallMakeError extends CallMakeError {

  private final int callId;
  private final String destination;
  private final ErrorCode error;

  AutoValue_CallMakeError(
      int callId,
      String destination,
      ErrorCode error) {
    this.callId = callId;
    // Destination is checked before error, so when both are null the exception names destination.
    if (destination == null) {
      throw new NullPointerException("Null destination");
    }
    this.destination = destination;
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
  public String destination() {
    return destination;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "CallMakeError{"
        + "callId=" + callId + ", "
        + "destination=" + destination + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallMakeError) {
      CallMakeError that = (CallMakeError) o;
      // Fields compare in declaration order and stop at the first mismatch; any CallMakeError with
      // equal accessor values counts as equal.
      return (this.callId == that.callId())
          && (this.destination.equals(that.destination()))
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Three mixing rounds, one per field: multiply the running value by 1000003, then xor in
    // callId, the destination hash and the error hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= callId;
    h$ *= 1000003;
    h$ ^= destination.hashCode();
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
