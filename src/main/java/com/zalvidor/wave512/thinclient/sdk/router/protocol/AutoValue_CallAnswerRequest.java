package com.zalvidor.wave512.thinclient.sdk.router.protocol;

/**
 * Answers the offered call with this id. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_CallAnswerRequest extends CallAnswerRequest {

  private final int callId;

  AutoValue_CallAnswerRequest(
      int callId) {
    this.callId = callId;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public String toString() {
    return "CallAnswerRequest{"
        + "callId=" + callId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallAnswerRequest) {
      CallAnswerRequest that = (CallAnswerRequest) o;
      return (this.callId == that.callId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= callId;
    return h$;
  }

}
