/*
 * Immutable pairing of an endpoint's identity record with its property set, built through the
 * nested builder and moved on and off the wire by EndpointPropInfoAdapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

@ValueType
public abstract class EndpointPropInfo {

    public abstract EndpointInfo endpointInfo();

    public abstract EndpointProperties properties();

    public static Builder builder() {
        return new AutoValue_EndpointPropInfo.Builder();
    }

    @ValueBuilder
    public static abstract class Builder {

        public abstract Builder endpointInfo(EndpointInfo endpointInfo);

        public abstract Builder properties(EndpointProperties properties);

        public abstract EndpointPropInfo build();
    }
}
