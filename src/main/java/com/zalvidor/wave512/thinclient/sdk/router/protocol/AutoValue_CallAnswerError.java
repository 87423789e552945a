/*
 * Immutable error reply to a call answer, pairing the call id with an error code; only the code is
 * checked for null, and equality and hash code use both fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error reply to CALL_ANSWER. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_CallAnswerError extends CallAnswerError {

  private final int callId;
  private final ErrorCode error;

  AutoValue_CallAnswerError(
      int callId,
      ErrorCode error) {
    // A primitive int needs no null check, so any id, including 0 or a negative number, is
    // accepted.
    this.callId = callId;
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
    return "CallAnswerError{"
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallAnswerError) {
      CallAnswerError that = (CallAnswerError) o;
      // The ids are compared with ==, and the error codes with equals.
      return (this.callId == that.callId())
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The int id is xored in directly without calling a hash method: id 5 gives 1000003 ^ 5 before
    // the error code is mixed in.
    h$ ^= callId;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
