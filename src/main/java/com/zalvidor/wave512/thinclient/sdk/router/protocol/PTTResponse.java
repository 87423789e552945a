/*
 * Immutable PTT response storing per-channel error codes as a list; create flattens the given map
 * into that list, following the map's iteration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

@AutoValue
public abstract class PTTResponse extends PTTResponseBase
{
    public static PTTResponse create(final Map<ChannelId, ErrorCode> statusList)
    {
        return new AutoValue_PTTResponse(channelIdErrorCodeMapToList(statusList));
    }
}
