/*
 * Immutable result of a call-make request, holding a call id, the destination and an ErrorCode,
 * built through its builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class CallMakeResponse {
  public abstract int callId();

  public abstract String destination();

  public abstract ErrorCode error();

  public static Builder builder() {
    return new AutoValue_CallMakeResponse.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder callId(int callId);

    /**
     * The parameter name differs from the property, but this setter fills destination().
     */
    public abstract Builder destination(String id);

    public abstract Builder error(ErrorCode error);

    public abstract CallMakeResponse build();
  }
}
