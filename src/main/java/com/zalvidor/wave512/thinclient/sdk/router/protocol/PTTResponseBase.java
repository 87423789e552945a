/*
 * Base for PTT payloads that store channel id and error code pairs as a list and expose them as a
 * map. The map is built from the list on the first request and then cached in a field. The static
 * helper turns a map back into the list form that subclasses store.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PTTResponseBase
{
    /**
     * Null until the first call to channelsAndAssociatedCodes fills it.
     */
    @Nullable
    private Map<ChannelId, ErrorCode> channelIdErrorCodeMap;

    abstract List<ChannelIdErrorCode> channelsAndAssociatedCodesList();

    @Nonnull
    public Map<ChannelId, ErrorCode> channelsAndAssociatedCodes()
    {
        // Built lazily from the list on first access
        if (this.channelIdErrorCodeMap == null)
        {
            // Sized from the list so that filling the map does not trigger a resize.
            this.channelIdErrorCodeMap = new HashMap<>(channelsAndAssociatedCodesList().size());
            for (final ChannelIdErrorCode channelIdErrorCode : channelsAndAssociatedCodesList())
            {
                // When a channel id appears twice, put keeps the later pair's code: for the pairs
                // (A, X) and (A, Y), the map holds A mapped to Y.
                this.channelIdErrorCodeMap.put(channelIdErrorCode.channelId(), channelIdErrorCode.errorCode());
            }
        }
        return this.channelIdErrorCodeMap;
    }

    static List<ChannelIdErrorCode> channelIdErrorCodeMapToList(final Map<ChannelId, ErrorCode> statusList)
    {
        // Entries are added in the map's iteration order; an empty map yields an empty list.
        final List<ChannelIdErrorCode> list = new ArrayList<>(statusList.size());
        for (final Map.Entry<ChannelId, ErrorCode> entry : statusList.entrySet())
        {
            list.add(ChannelIdErrorCode.create(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
