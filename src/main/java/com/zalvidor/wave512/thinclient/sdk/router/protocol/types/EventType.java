package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Event carried by ALARM and APPEVENT messages, one signed byte on the wire. An emergency
 * alarm is event 1.
 */
public enum EventType {
    UNKNOWN(-1),
    EMERGENCY(1),
    CONVENTIONAL_RADIO_SYSTEM_CONTROL(2);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static EventType get(int value) {
        for (EventType eventType : values()) {
            if (eventType.value == value) {
                return eventType;
            }
        }

        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<EventType> {

        @Override
        public EventType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return EventType.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, EventType param, TypeAdapterFactory adapterFactory) {
            source.writeInt8((byte) param.getValue());
        }
    }
}
