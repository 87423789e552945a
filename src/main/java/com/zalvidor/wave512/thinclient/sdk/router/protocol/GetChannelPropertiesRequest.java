/*
 * Immutable value for a channel-properties query: a channel and the names of the properties
 * requested.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

@AutoValue
public abstract class GetChannelPropertiesRequest {

    public abstract ChannelId channel();

    public abstract List<String> propertyNames();

    /**
     * Parameter order matches the generated constructor and the field order the adapter uses on
     * the wire.
     */
    public static GetChannelPropertiesRequest create(final ChannelId channelId, final List<String> propertyNames) {
        return new AutoValue_GetChannelPropertiesRequest(channelId, propertyNames);
    }

}
