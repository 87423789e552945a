/*
 * Serialises AppEventUnsolicited bodies as eight fields: channel, event type, message type,
 * reference id, endpoint, name, source properties and descriptor. Typed fields use
 * factory-supplied type adapters, and the two strings use the message's string methods. Reading
 * feeds each value into the builder in sequence, and writeTo emits the same sequence, so the two
 * methods must be changed together.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

public final class AppEventUnsolicitedAdapter extends MessageAdapter<AppEventUnsolicited> {

    public AppEventUnsolicitedAdapter() {
        // Ties this adapter to the unsolicited form of APPEVENT messages.
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public AppEventUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
        // Each chained setter consumes the next field, so refId and name take the first and second
        // plain strings, and the first map read becomes sourceProperties; reordering these lines
        // would misassign values without any type error.
        return AppEventUnsolicited.builder()
                .channelId(readType(message, ChannelId.class, factory))
                .eventType(readType(message, EventType.class, factory))
                .messageType(readType(message, MessageType.class, factory))
                .refId(message.readString())
                .endpointId(readType(message, EndpointId.class, factory))
                .name(message.readString())
                .sourceProperties(readMap(message, String.class, String.class, factory))
                .descriptor(readMap(message, String.class, String.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message message, AppEventUnsolicited value, TypeAdapterFactory factory) {
        writeType(message, value.channelId(), factory);
        writeType(message, value.eventType(), factory);
        writeType(message, value.messageType(), factory);
        message.writeString(value.refId());
        writeType(message, value.endpointId(), factory);
        message.writeString(value.name());
        writeMap(message, value.sourceProperties(), factory);
        writeMap(message, value.descriptor(), factory);
    }
}
