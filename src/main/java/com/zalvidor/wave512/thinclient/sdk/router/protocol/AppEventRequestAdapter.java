/*
 * Reads and writes AppEventRequest bodies as channel, event type, message type and descriptor map,
 * in that order in both directions. Reading goes through the builder, setting each property from
 * the next value in the message before build() assembles the request.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

public final class AppEventRequestAdapter extends MessageAdapter<AppEventRequest> {

    public AppEventRequestAdapter() {
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.REQUEST);
    }

    @Override
    public AppEventRequest readFrom(Message message, TypeAdapterFactory factory) {
        // The chained setters run top to bottom, so this order fixes the read order and must match
        // writeTo; moving one line would make later reads consume the wrong part of the message.
        return AppEventRequest.builder()
                .channelId(readType(message, ChannelId.class, factory))
                .eventType(readType(message, EventType.class, factory))
                .messageType(readType(message, MessageType.class, factory))
                .descriptor(readMap(message, String.class, String.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message message, AppEventRequest value, TypeAdapterFactory factory) {
        writeType(message, value.channelId(), factory);
        writeType(message, value.eventType(), factory);
        writeType(message, value.messageType(), factory);
        writeMap(message, value.descriptor(), factory);
    }
}
