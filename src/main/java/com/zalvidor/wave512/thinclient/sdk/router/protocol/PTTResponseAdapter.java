/*
 * Maps PTTResponse to and from the PTT response payload, which is a single list of
 * ChannelIdErrorCode pairs handled by the base class list helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;

public final class PTTResponseAdapter extends MessageAdapter<PTTResponse>
{
    public PTTResponseAdapter()
    {
        super(ControlMessage.OpCode.PTT, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public PTTResponse readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // The decoded list is stored as it is, so pair order and duplicate channel ids are kept
        // here. Duplicates only collapse later, when channelsAndAssociatedCodes builds its map.
        return new AutoValue_PTTResponse(this.<ChannelIdErrorCode>readList(src,
                                                                           ChannelIdErrorCode.class,
                                                                           typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final PTTResponse payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        // Writes the stored list, not the lazily built map, so the order of the pairs and any
        // duplicates pass through unchanged.
        this.writeList(dst, payload.channelsAndAssociatedCodesList(), messageAdapterFactory);
    }
}
