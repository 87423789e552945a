/*
 * Converts the channel-properties response to and from a message as two typed fields, a ChannelId
 * followed by a ChannelProperties. Each field is handled by the adapter that the factory supplies.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

public final class GetChannelPropertiesResponseAdapter extends MessageAdapter<GetChannelPropertiesResponse> {

    public GetChannelPropertiesResponseAdapter() {
        // Uses GET_CHANNEL_PROPERTIES with the RESPONSE op type; the unsolicited adapter shares
        // this opcode and field layout and differs only in its op type.
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public GetChannelPropertiesResponse readFrom(final Message message, final TypeAdapterFactory factory) {
        return new AutoValue_GetChannelPropertiesResponse(
                readType(message, ChannelId.class, factory),
                readType(message, ChannelProperties.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final GetChannelPropertiesResponse data, final TypeAdapterFactory factory) {
        // Writes in the same order as readFrom, with the channel id first.
        writeType(message, data.channelId(), factory);
        writeType(message, data.channelProperties(), factory);
    }

}
