/*
 * Value type for the unsolicited GET_ENDPOINT_PROPERTIES notification. It has no factory or
 * builder, so same-package code such as its adapter builds it through the generated constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

/**
 * Unsolicited notification carrying the properties of an endpoint.
 */
@AutoValue
public abstract class GetEndpointPropertiesUnsolicited {

    public abstract EndpointId endpoint();
    public abstract List<Integer> filterIds();
    public abstract EndpointProperties properties();

}
