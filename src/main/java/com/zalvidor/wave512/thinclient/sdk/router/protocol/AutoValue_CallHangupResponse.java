/*
 * Immutable call id and error code for a hang-up reply; callers set both on the nested Builder,
 * whose build checks that each was set before calling the private constructor. Equality and
 * hashing cover both fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Reply to CALL_HANGUP, built through Builder. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_CallHangupResponse extends CallHangupResponse {

  private final int callId;
  private final ErrorCode error;

  /**
   * No null checks here because only Builder.build calls this constructor, and it refuses to
   * proceed with either field unset.
   */
  private AutoValue_CallHangupResponse(
      int callId,
      ErrorCode error) {
    this.callId = callId;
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
    return "CallHangupResponse{"
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallHangupResponse) {
      CallHangupResponse that = (CallHangupResponse) o;
      return (this.callId == that.callId())
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= callId;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

  static final class Builder extends CallHangupResponse.Builder {
    /**
     * Boxed so that null means "not set yet"; a callId of 0 is a valid set value.
     */
    private Integer callId;
    private ErrorCode error;
    Builder() {
    }
    @Override
    public CallHangupResponse.Builder callId(int callId) {
      this.callId = callId;
      return this;
    }
    @Override
    public CallHangupResponse.Builder error(ErrorCode error) {
      // Null fails at once with NullPointerException, while a field never set is reported later by
      // build as IllegalStateException.
      if (error == null) {
        throw new NullPointerException("Null error");
      }
      this.error = error;
      return this;
    }
    @Override
    public CallHangupResponse build() {
      // Collects every missing name in field order, so with nothing set the message reads "Missing
      // required properties: callId error".
      String missing = "";
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.error == null) {
        missing += " error";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CallHangupResponse(
          this.callId,
          this.error);
    }
  }

}
