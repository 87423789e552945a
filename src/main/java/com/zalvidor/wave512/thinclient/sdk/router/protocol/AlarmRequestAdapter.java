/*
 * Reads and writes AlarmRequest bodies as four fields in fixed order: channel, event type, message
 * type, then the string-to-string descriptor map. readFrom and writeTo must keep that same order,
 * because the fields are consumed from the message one after another with no names to match them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

/**
 * Message adapter for {@link AlarmRequest}.
 */
public final class AlarmRequestAdapter extends MessageAdapter<AlarmRequest> {

    /**
     * Initializes a new instance of the {@link AlarmRequestAdapter} class.
     */
    public AlarmRequestAdapter() {
        super(ControlMessage.OpCode.ALARM, ControlMessage.OpType.REQUEST);
    }

    /** {@inheritDoc} */
    @Override
    public AlarmRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Java evaluates constructor arguments left to right, so the reads happen in field order;
        // a null result from any read makes the AutoValue_AlarmRequest constructor throw
        // NullPointerException.
        return new AutoValue_AlarmRequest(
                readType(message, ChannelId.class, factory),
                readType(message, EventType.class, factory),
                readType(message, MessageType.class, factory),
                readMap(message, String.class, String.class, factory));
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(Message message, AlarmRequest value, TypeAdapterFactory factory) {
        writeType(message, value.channel(), factory);
        writeType(message, value.eventType(), factory);
        writeType(message, value.messageType(), factory);
        writeMap(message, value.descriptor(), factory);
    }
}
