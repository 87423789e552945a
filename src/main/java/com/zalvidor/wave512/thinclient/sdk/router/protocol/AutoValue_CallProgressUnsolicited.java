/*
 * Immutable call-progress push holding a call id, a CallState and an EndpointPropInfo. The nested
 * Builder collects them and rejects null in each setter. Its build lists any unset fields in an
 * IllegalStateException before the private constructor stores them. Equality, hashing and toString
 * cover the three fields in declaration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

/**
 * CALL_PROGRESS pushed to both parties, built through Builder. Written by hand in the form
 * AutoValue generates; no annotation processor runs in this build.
 */
final class AutoValue_CallProgressUnsolicited extends CallProgressUnsolicited {

  private final int callId;
  private final CallState callState;
  private final EndpointPropInfo endpointInfoAndProperties;

  /**
   * No null checks: build is the only caller and has verified all three values; any new caller
   * must do the same.
   */
  private AutoValue_CallProgressUnsolicited(
      int callId,
      CallState callState,
      EndpointPropInfo endpointInfoAndProperties) {
    this.callId = callId;
    this.callState = callState;
    this.endpointInfoAndProperties = endpointInfoAndProperties;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public CallState callState() {
    return callState;
  }

  @Override
  public EndpointPropInfo endpointInfoAndProperties() {
    return endpointInfoAndProperties;
  }

  @Override
  public String toString() {
    return "CallProgressUnsolicited{"
        + "callId=" + callId + ", "
        + "callState=" + callState + ", "
        + "endpointInfoAndProperties=" + endpointInfoAndProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallProgressUnsolicited) {
      CallProgressUnsolicited that = (CallProgressUnsolicited) o;
      // callId is compared by ==, and callState and the endpoint record by their own equals; all
      // three must agree.
      return (this.callId == that.callId())
          && (this.callState.equals(that.callState()))
          && (this.endpointInfoAndProperties.equals(that.endpointInfoAndProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // First round: 1 * 1000003 = 1000003, and xor with callId 2 gives 1000001; the next multiply
    // overflows int and wraps without error.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= callId;
    h$ *= 1000003;
    h$ ^= callState.hashCode();
    h$ *= 1000003;
    h$ ^= endpointInfoAndProperties.hashCode();
    return h$;
  }

  static final class Builder extends CallProgressUnsolicited.Builder {
    /**
     * Boxed so an unset id reads as null in build, while 0 remains a legal id.
     */
    private Integer callId;
    private CallState callState;
    private EndpointPropInfo endpointInfoAndProperties;
    Builder() {
    }
    @Override
    public CallProgressUnsolicited.Builder callId(int callId) {
      this.callId = callId;
      return this;
    }
    @Override
    public CallProgressUnsolicited.Builder callState(CallState callState) {
      // Throws right away on null; a value never supplied is caught later by build.
      if (callState == null) {
        throw new NullPointerException("Null callState");
      }
      this.callState = callState;
      return this;
    }
    @Override
    public CallProgressUnsolicited.Builder endpointInfoAndProperties(EndpointPropInfo endpointInfoAndProperties) {
      if (endpointInfoAndProperties == null) {
        throw new NullPointerException("Null endpointInfoAndProperties");
      }
      this.endpointInfoAndProperties = endpointInfoAndProperties;
      return this;
    }
    @Override
    public CallProgressUnsolicited build() {
      // With nothing set, the message reads "Missing required properties: callId callState
      // endpointInfoAndProperties".
      String missing = "";
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.callState == null) {
        missing += " callState";
      }
      if (this.endpointInfoAndProperties == null) {
        missing += " endpointInfoAndProperties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // callId unboxes here; the checks above ensure it and the other two values are present.
      return new AutoValue_CallProgressUnsolicited(
          this.callId,
          this.callState,
          this.endpointInfoAndProperties);
    }
  }

}
