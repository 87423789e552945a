/*
 * Immutable value for an unsolicited call offer, carrying the call id, caller id, call type,
 * caller info, callee and endpoint properties, assembled through the builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

@AutoValue
public abstract class CallOfferUnsolicited {
  public abstract int callId();

  public abstract String callerId();

  public abstract CallType callType();

  public abstract String callerInfo();

  public abstract String callee();

  /**
   * The endpoint properties are held as a single EndpointPropInfo, unlike the channel activity
   * values, which carry a list.
   */
  public abstract EndpointPropInfo endpointInfoAndProperties();

  /**
   * Every property is required: AutoValue's build() throws if any is left unset, and it rejects
   * null for the object properties.
   */
  public static Builder builder() {
    return new AutoValue_CallOfferUnsolicited.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder callId(int callId);

    public abstract Builder callerId(String callerId);

    public abstract Builder callType(CallType callType);

    public abstract Builder callerInfo(String callerInfo);

    public abstract Builder callee(String callee);

    public abstract Builder endpointInfoAndProperties(
        EndpointPropInfo endpointInfoAndProperties);

    public abstract CallOfferUnsolicited build();
  }
}
