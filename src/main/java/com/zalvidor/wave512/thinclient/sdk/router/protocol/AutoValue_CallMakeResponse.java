/*
 * Immutable call-setup reply of a call id, a destination and an error code. A nested Builder takes
 * each value and checks for null on the way in, and its build refuses to create the object until
 * all three are set. Field-based equals, hashCode and toString follow.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Reply to CALL_MAKE, built through Builder. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_CallMakeResponse extends CallMakeResponse {

  private final int callId;
  private final String destination;
  private final ErrorCode error;

  /**
   * Only build calls this private constructor, after its checks, so there are no null checks here.
   */
  private AutoValue_CallMakeResponse(
      int callId,
      String destination,
      ErrorCode error) {
    this.callId = callId;
    this.destination = destination;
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
    return "CallMakeResponse{"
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
    if (o instanceof CallMakeResponse) {
      CallMakeResponse that = (CallMakeResponse) o;
      // callId is compared with == and the other fields with equals; any CallMakeResponse with
      // matching accessors is equal.
      return (this.callId == that.callId())
          && (this.destination.equals(that.destination()))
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
    h$ ^= destination.hashCode();
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

  static final class Builder extends CallMakeResponse.Builder {
    /**
     * Kept boxed so build can tell a never-set id from 0.
     */
    private Integer callId;
    private String destination;
    private ErrorCode error;
    Builder() {
    }
    @Override
    public CallMakeResponse.Builder callId(int callId) {
      this.callId = callId;
      return this;
    }
    @Override
    public CallMakeResponse.Builder destination(String destination) {
      // Null arguments fail here with NullPointerException; build only reports values that were
      // never set.
      if (destination == null) {
        throw new NullPointerException("Null destination");
      }
      this.destination = destination;
      return this;
    }
    @Override
    public CallMakeResponse.Builder error(ErrorCode error) {
      if (error == null) {
        throw new NullPointerException("Null error");
      }
      this.error = error;
      return this;
    }
    @Override
    public CallMakeResponse build() {
      // If callId and error were set but destination was not, the message is "Missing required
      // properties: destination" and nothing is built.
      String missing = "";
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.destination == null) {
        missing += " destination";
      }
      if (this.error == null) {
        missing += " error";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The Integer callId unboxes to int here; the check above ensures it is not null.
      return new AutoValue_CallMakeResponse(
          this.callId,
          this.destination,
          this.error);
    }
  }

}
