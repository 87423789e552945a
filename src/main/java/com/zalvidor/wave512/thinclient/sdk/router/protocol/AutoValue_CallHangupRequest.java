package com.zalvidor.wave512.thinclient.sdk.router.protocol;

/**
 * Hangs up the call with this id. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_CallHangupRequest extends CallHangupRequest {

  private final int callId;

  AutoValue_CallHangupRequest(
      int callId) {
    this.callId = callId;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public String toString() {
    return "CallHangupRequest{"
        + "callId=" + callId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallHangupRequest) {
      CallHangupRequest that = (CallHangupRequest) o;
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
