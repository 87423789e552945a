/*
 * Immutable record of an endpoint's id, name and flags, built through builder(). Unlike
 * EndpointFlags.builder(), it presets nothing, so each field holds only what its setter receives.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

public abstract class EndpointInfo {

  public abstract EndpointId endpointId();

  public abstract String endpointName();

  public abstract EndpointFlags endpointFlags();

  public static Builder builder() {
    return new AutoValue_EndpointInfo.Builder();
  }

  public abstract static class Builder {

    public abstract Builder endpointId(final EndpointId endpointId);

    public abstract Builder endpointName(final String endpointName);

    public abstract Builder endpointFlags(EndpointFlags endpointFlags);

    public abstract EndpointInfo build();

  }

}
