package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Kind of private call target, one signed byte on the wire: an endpoint or an E.164
 * number.
 */
public enum CallType {
    UNKNOWN(-1),
    ENDPOINT(1),
    E164_NUMBER(2);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static CallType get(int value) {
        for (CallType callType : values()) {
            if (callType.value == value) {
                return callType;
            }
        }

        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<CallType> {

        @Override
        public CallType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return CallType.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, CallType param, TypeAdapterFactory adapterFactory) {
            source.writeInt8((byte) param.getValue());
        }
    }
}
