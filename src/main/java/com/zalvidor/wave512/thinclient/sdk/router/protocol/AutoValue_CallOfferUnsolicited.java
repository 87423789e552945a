/*
 * Immutable incoming-call offer carrying a call id, caller id, call type, caller info, callee and
 * an EndpointPropInfo. A nested Builder takes each value and refuses null at once. Its build
 * reports every unset field in one IllegalStateException before passing all six to the private
 * constructor. equals compares all six fields, hashCode mixes them in the same order, and toString
 * prints them as name=value pairs.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

/**
 * CALL_OFFER pushed to the callee, built through Builder. Written by hand in the form AutoValue
 * generates; no annotation processor runs in this build.
 */
final class AutoValue_CallOfferUnsolicited extends CallOfferUnsolicited {

  private final int callId;
  private final String callerId;
  private final CallType callType;
  private final String callerInfo;
  private final String callee;
  private final EndpointPropInfo endpointInfoAndProperties;

  /**
   * Assigns without checks; the six-field null test in build is the only guard.
   */
  private AutoValue_CallOfferUnsolicited(
      int callId,
      String callerId,
      CallType callType,
      String callerInfo,
      String callee,
      EndpointPropInfo endpointInfoAndProperties) {
    this.callId = callId;
    this.callerId = callerId;
    this.callType = callType;
    this.callerInfo = callerInfo;
    this.callee = callee;
    this.endpointInfoAndProperties = endpointInfoAndProperties;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public String callerId() {
    return callerId;
  }

  @Override
  public CallType callType() {
    return callType;
  }

  @Override
  public String callerInfo() {
    return callerInfo;
  }

  @Override
  public String callee() {
    return callee;
  }

  @Override
  public EndpointPropInfo endpointInfoAndProperties() {
    return endpointInfoAndProperties;
  }

  @Override
  public String toString() {
    // endpointInfoAndProperties is embedded through its own toString, so this output depends on
    // that class.
    return "CallOfferUnsolicited{"
        + "callId=" + callId + ", "
        + "callerId=" + callerId + ", "
        + "callType=" + callType + ", "
        + "callerInfo=" + callerInfo + ", "
        + "callee=" + callee + ", "
        + "endpointInfoAndProperties=" + endpointInfoAndProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallOfferUnsolicited) {
      CallOfferUnsolicited that = (CallOfferUnsolicited) o;
      // All six fields must match; callerInfo and callee are strings compared by content, and
      // endpointInfoAndProperties relies on EndpointPropInfo's own equals.
      return (this.callId == that.callId())
          && (this.callerId.equals(that.callerId()))
          && (this.callType.equals(that.callType()))
          && (this.callerInfo.equals(that.callerInfo()))
          && (this.callee.equals(that.callee()))
          && (this.endpointInfoAndProperties.equals(that.endpointInfoAndProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Six rounds of multiplying by 1000003 and xoring, one per field in declaration order;
    // reordering the fields would change every hash value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= callId;
    h$ *= 1000003;
    h$ ^= callerId.hashCode();
    h$ *= 1000003;
    h$ ^= callType.hashCode();
    h$ *= 1000003;
    h$ ^= callerInfo.hashCode();
    h$ *= 1000003;
    h$ ^= callee.hashCode();
    h$ *= 1000003;
    h$ ^= endpointInfoAndProperties.hashCode();
    return h$;
  }

  static final class Builder extends CallOfferUnsolicited.Builder {
    /**
     * Only callId is boxed; the other fields are already references, so null marks each of them as
     * unset.
     */
    private Integer callId;
    private String callerId;
    private CallType callType;
    private String callerInfo;
    private String callee;
    private EndpointPropInfo endpointInfoAndProperties;
    Builder() {
    }
    @Override
    public CallOfferUnsolicited.Builder callId(int callId) {
      // An id of 0 counts as set; callId stays null only if this method is never called.
      this.callId = callId;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder callerId(String callerId) {
      // Each setter rejects null with a message naming the field, so the exception shows which
      // value was absent.
      if (callerId == null) {
        throw new NullPointerException("Null callerId");
      }
      this.callerId = callerId;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder callType(CallType callType) {
      if (callType == null) {
        throw new NullPointerException("Null callType");
      }
      this.callType = callType;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder callerInfo(String callerInfo) {
      if (callerInfo == null) {
        throw new NullPointerException("Null callerInfo");
      }
      this.callerInfo = callerInfo;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder callee(String callee) {
      if (callee == null) {
        throw new NullPointerException("Null callee");
      }
      this.callee = callee;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder endpointInfoAndProperties(EndpointPropInfo endpointInfoAndProperties) {
      if (endpointInfoAndProperties == null) {
        throw new NullPointerException("Null endpointInfoAndProperties");
      }
      this.endpointInfoAndProperties = endpointInfoAndProperties;
      return this;
    }
    @Override
    public CallOfferUnsolicited build() {
      // Builds one message listing all gaps in declaration order; a builder with only callId and
      // callee set fails with "Missing required properties: callerId callType callerInfo
      // endpointInfoAndProperties".
      String missing = "";
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.callerId == null) {
        missing += " callerId";
      }
      if (this.callType == null) {
        missing += " callType";
      }
      if (this.callerInfo == null) {
        missing += " callerInfo";
      }
      if (this.callee == null) {
        missing += " callee";
      }
      if (this.endpointInfoAndProperties == null) {
        missing += " endpointInfoAndProperties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder keeps its values after build, so it can be changed and built again to produce
      // a second offer.
      return new AutoValue_CallOfferUnsolicited(
          this.callId,
          this.callerId,
          this.callType,
          this.callerInfo,
          this.callee,
          this.endpointInfoAndProperties);
    }
  }

}
