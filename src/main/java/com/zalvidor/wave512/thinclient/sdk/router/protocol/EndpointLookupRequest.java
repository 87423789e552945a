/*
 * Immutable value for an endpoint lookup query: channel, include and exclude flag sets, page size,
 * page number and a name prefix.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;

@AutoValue
public abstract class EndpointLookupRequest {

    public abstract ChannelId channel();

    public abstract EndpointFlags includeFlags();

    public abstract EndpointFlags excludeFlags();

    /**
     * Page size is a signed Java byte, so its values range from -128 to 127.
     */
    public abstract byte pageSize();

    public abstract short pageNumber();

    public abstract String nameBeginsWith();

}
