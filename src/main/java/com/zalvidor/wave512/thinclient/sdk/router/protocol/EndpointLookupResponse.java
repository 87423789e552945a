/*
 * Immutable value for one page of endpoint lookup results: the channel, the page number, the
 * number of pages and the endpoints on this page.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;

import java.util.List;

@AutoValue
public abstract class EndpointLookupResponse {

    public abstract ChannelId channel();

    public abstract short pageNumber();

    public abstract short nrOfPages();

    public abstract List<EndpointInfo> endpoints();

}
