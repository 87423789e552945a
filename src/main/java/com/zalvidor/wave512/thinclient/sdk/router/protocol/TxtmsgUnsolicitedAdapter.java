package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

/**
 * Codec for TXTMSG UNSOLICITED messages: source endpoint id, source user name, channel (int32),
 * destination endpoint id, the text, server time (int32), then the source endpoint's properties as
 * a string map (the legacy processTextMessage layout).
 */
public final class TxtmsgUnsolicitedAdapter extends MessageAdapter<TxtmsgUnsolicited> {

    public TxtmsgUnsolicitedAdapter() {
        super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public TxtmsgUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
        // Setters are called in wire order because each read consumes the next value.
        return TxtmsgUnsolicited.builder()
                .sourceEndpoint(readType(message, EndpointId.class, factory))
                .sourceUserName(message.readString())
                .destinationChannel(readType(message, ChannelId.class, factory))
                .destinationEndpointId(readType(message, EndpointId.class, factory))
                .message(message.readString())
                .serverTime(message.readInt32())
                .sourceEndpointProperties(readType(message, EndpointProperties.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message message, TxtmsgUnsolicited value, TypeAdapterFactory factory) {
        writeType(message, value.sourceEndpoint(), factory);
        message.writeString(value.sourceUserName());
        writeType(message, value.destinationChannel(), factory);
        writeType(message, value.destinationEndpointId(), factory);
        message.writeString(value.message());
        message.writeInt32(value.serverTime());
        writeType(message, value.sourceEndpointProperties(), factory);
    }
}
