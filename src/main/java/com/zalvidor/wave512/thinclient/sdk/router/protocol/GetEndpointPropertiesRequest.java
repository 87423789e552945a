package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.List;

/**
 * This operation is used to get endpoint properties filtered according to the given propertyNames list.
 */
@AutoValue
public abstract class GetEndpointPropertiesRequest {

    /**
     * Endpoint id of the endpoint
     * @return Endpoint id
     */
    public abstract EndpointId endpointId();

    /**
     * List of property names to fetch
     * @return Property names
     */
    public abstract List<String> propertyNames();

    /**
     * Create an instance of GetEndpointPropertiesRequest
     * @param endpoint Endpoint whose properties should be obtained
     * @param propertyNames List of names of properties to fetch
     * @return Instance of GetEndpointPropertiesRequest
     */
    public static GetEndpointPropertiesRequest create(EndpointId endpoint, List<String> propertyNames) {
        // The generated constructor throws NullPointerException if either argument is null; an
        // empty list is accepted.
        return new AutoValue_GetEndpointPropertiesRequest(endpoint, propertyNames);
    }
}
