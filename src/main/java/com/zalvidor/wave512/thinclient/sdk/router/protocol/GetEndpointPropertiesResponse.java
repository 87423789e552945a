/*
 * Value type for a successful GET_ENDPOINT_PROPERTIES reply, holding an endpoint id, a list of
 * integer filter ids and the endpoint properties, and created through the AutoValue builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

/**
 * Response carrying the properties of an endpoint.
 */
@AutoValue
public abstract class GetEndpointPropertiesResponse {
    public abstract EndpointId endpointId();
    public abstract List<Integer> filterIds();
    public abstract EndpointProperties properties();

    public static Builder builder() {
        return new AutoValue_GetEndpointPropertiesResponse.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder endpointId(EndpointId id);
        public abstract Builder filterIds(List<Integer> list);
        public abstract Builder properties(EndpointProperties props);

        /**
         * Every property must be set before build(), because AutoValue throws
         * IllegalStateException for any that is left unset, and its generated setters reject null
         * at once.
         */
        public abstract GetEndpointPropertiesResponse build();
    }
}
