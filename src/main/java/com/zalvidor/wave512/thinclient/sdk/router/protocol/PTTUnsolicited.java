/*
 * Immutable unsolicited PTT payload using the base class list storage; create converts the status
 * map into a list in the map's iteration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

@AutoValue
public abstract class PTTUnsolicited extends PTTResponseBase
{
    public static PTTUnsolicited create(final Map<ChannelId, ErrorCode> status)
    {
        return new AutoValue_PTTUnsolicited(channelIdErrorCodeMapToList(status));
    }
}
