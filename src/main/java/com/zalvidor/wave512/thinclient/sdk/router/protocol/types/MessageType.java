package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Role of an ALARM or APPEVENT message, one signed byte on the wire: raised by a client (1)
 * or a secondary acknowledgement from the system that handled it.
 */
public enum MessageType {
    UNKNOWN(-1),
    INITIATED_BY_CLIENT(1),
    RADIO_SYSTEM_2ND_ACK(2),
    WAVE_CONSOLE_2ND_ACK(3),
    WAVE_ENGINE_2ND_ACK(4),
    OTHER_SYSTEM_2ND_ACK(5);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static MessageType get(int value) {
        for (MessageType messageType : values()) {
            if (messageType.value == value) {
                return messageType;
            }
        }

        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<MessageType> {

        @Override
        public MessageType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return MessageType.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, MessageType param, TypeAdapterFactory adapterFactory) {
            source.writeInt8((byte) param.getValue());
        }
    }
}
