/*
 * Encodes the channel-properties request as a ChannelId, read and written through a
 * factory-supplied type adapter. The ChannelId is followed by the property names, a list of
 * strings handled by readList and writeList.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class GetChannelPropertiesRequestAdapter extends MessageAdapter<GetChannelPropertiesRequest> {

    public GetChannelPropertiesRequestAdapter() {
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.REQUEST);
    }

    @Override
    public GetChannelPropertiesRequest readFrom(final Message message, final TypeAdapterFactory factory) {
        // The channel is read before the name list, and writeTo writes them in the same order;
        // changing either side alone would misalign the fields.
        return new AutoValue_GetChannelPropertiesRequest(
                readType(message, ChannelId.class, factory),
                readList(message, String.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final GetChannelPropertiesRequest data, final TypeAdapterFactory factory) {
        writeType(message, data.channel(), factory);
        writeList(message, data.propertyNames(), factory);
    }

}
