/*
 * Immutable value carrying a channel id and the ChannelProperties returned for it. Create takes
 * them in the same order as the accessors and the field order the adapter uses.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

@AutoValue
public abstract class GetChannelPropertiesResponse {

    public abstract ChannelId channelId();

    public abstract ChannelProperties channelProperties();

    public static GetChannelPropertiesResponse create(final ChannelId channelId, final ChannelProperties channelProperties) {
        return new AutoValue_GetChannelPropertiesResponse(channelId, channelProperties);
    }

}
