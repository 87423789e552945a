/*
 * Maps the channel-properties error to and from a message as a ChannelId followed by an ErrorCode.
 * Each field is delegated through readType and writeType to the adapters the factory supplies.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class GetChannelPropertiesErrorAdapter extends MessageAdapter<GetChannelPropertiesError> {

    public GetChannelPropertiesErrorAdapter() {
        // Uses GET_CHANNEL_PROPERTIES with the ERROR op type; the request, response and
        // unsolicited adapters use the same opcode with their own op types.
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.ERROR);
    }

    @Override
    public GetChannelPropertiesError readFrom(final Message message, final TypeAdapterFactory factory) {
        return new AutoValue_GetChannelPropertiesError(
                readType(message, ChannelId.class, factory),
                readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final GetChannelPropertiesError data, final TypeAdapterFactory factory) {
        // Writes the channel before the error, the order readFrom consumes.
        writeType(message, data.channel(), factory);
        writeType(message, data.error(), factory);
    }

}
