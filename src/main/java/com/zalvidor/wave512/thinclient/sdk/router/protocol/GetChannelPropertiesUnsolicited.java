/*
 * Immutable value shaped like the properties response, a channel id and its ChannelProperties, but
 * it is a separate type, produced by the unsolicited adapter. Create takes the two values in
 * accessor order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

@AutoValue
public abstract class GetChannelPropertiesUnsolicited {

    public abstract ChannelId channelId();

    public abstract ChannelProperties channelProperties();

    public static GetChannelPropertiesUnsolicited create(final ChannelId channelId, final ChannelProperties channelProperties) {
        return new AutoValue_GetChannelPropertiesUnsolicited(channelId, channelProperties);
    }

}
