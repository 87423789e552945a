/*
 * Immutable value reporting the progress of a call, holding its id, its current CallState and the
 * endpoint properties, built through the builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

@AutoValue
public abstract class CallProgressUnsolicited {
  public abstract int callId();

  public abstract CallState callState();

  public abstract EndpointPropInfo endpointInfoAndProperties();

  /**
   * AutoValue's build() throws if callId, callState or endpointInfoAndProperties is unset, and it
   * rejects null for the two object properties.
   */
  public static Builder builder() {
    return new AutoValue_CallProgressUnsolicited.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder callId(int callId);

    public abstract Builder callState(CallState callState);

    public abstract Builder endpointInfoAndProperties(
        EndpointPropInfo endpointInfoAndProperties);

    public abstract CallProgressUnsolicited build();
  }
}
