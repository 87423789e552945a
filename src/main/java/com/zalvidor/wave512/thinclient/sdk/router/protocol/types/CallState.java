/*
 * Maps the call progress byte to named states and back; the Adapter reads one byte, widens it to
 * int for get, and writes the state's number narrowed to a byte.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Progress of a private call as reported by CALL_PROGRESS, one signed byte on the wire.
 */
public enum CallState {
    UNKNOWN(-1),
    DISCONNECTED(0),
    PROCEEDING(1),
    RINGING(2),
    CONNECTED(3);

    private final int value;

    CallState(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static CallState get(int value) {
        for (CallState callState : values()) {
            if (callState.value == value) {
                return callState;
            }
        }

        // An unlisted value such as 7 decodes as UNKNOWN and is written back as -1, so the
        // original number does not survive a read followed by a write.
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<CallState> {

        @Override
        public CallState readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return CallState.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, CallState param, TypeAdapterFactory adapterFactory) {
            source.writeInt8((byte) param.getValue());
        }
    }
}
