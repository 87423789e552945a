/*
 * Serialises AlarmUnsolicited bodies as eight fields in fixed order: channel, event type, message
 * type, reference id string, endpoint, name string, then the source properties and descriptor
 * maps. Typed fields go through factory-supplied type adapters, while the two strings use the
 * message's own string reads and writes. readFrom and writeTo mirror each other exactly, since
 * fields carry no names in the message.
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

/**
 * Message adapter for {@link AlarmUnsolicited}.
 */
public final class AlarmUnsolicitedAdapter extends MessageAdapter<AlarmUnsolicited> {

    /**
     * Initializes a new instance of the {@link AlarmUnsolicitedAdapter} class.
     */
    public AlarmUnsolicitedAdapter() {
        // Ties this adapter to the unsolicited form of ALARM messages.
        super(ControlMessage.OpCode.ALARM, ControlMessage.OpType.UNSOLICITED);
    }

    /** {@inheritDoc} */
    @Override
    public AlarmUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
        // Arguments are evaluated left to right, which keeps the reads in message order; both maps
        // share the String-to-String type, so swapping their order would compile but silently
        // exchange sourceProperties and descriptor.
        return new AutoValue_AlarmUnsolicited(
                readType(message, ChannelId.class, factory),
                readType(message, EventType.class, factory),
                readType(message, MessageType.class, factory),
                message.readString(),
                readType(message, EndpointId.class, factory),
                message.readString(),
                readMap(message, String.class, String.class, factory),
                readMap(message, String.class, String.class, factory));
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(Message message, AlarmUnsolicited value, TypeAdapterFactory factory) {
        writeType(message, value.channel(), factory);
        writeType(message, value.eventType(), factory);
        writeType(message, value.messageType(), factory);
        message.writeString(value.refId());
        writeType(message, value.endpoint(), factory);
        message.writeString(value.name());
        writeMap(message, value.sourceProperties(), factory);
        writeMap(message, value.descriptor(), factory);
    }
}
