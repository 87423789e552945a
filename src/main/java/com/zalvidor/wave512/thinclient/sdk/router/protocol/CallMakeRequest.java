/*
 * Immutable value for a call-make request that holds a call type, a source and a destination,
 * created through its builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;

@AutoValue
public abstract class CallMakeRequest {
  public abstract CallType type();

  public abstract String source();

  public abstract String destination();

  /**
   * AutoValue's generated build() throws if any of the three properties is left unset or given
   * null.
   */
  public static Builder builder() {
    return new AutoValue_CallMakeRequest.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder type(CallType type);

    public abstract Builder source(String source);

    public abstract Builder destination(String destination);

    public abstract CallMakeRequest build();
  }
}
