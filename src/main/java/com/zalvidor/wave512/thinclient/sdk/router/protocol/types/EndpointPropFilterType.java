/*
 * Defines the property filter kinds as fixed int codes, with a nested Adapter that reads and
 * writes them as 32-bit ints through the message and turns unknown codes into UNKNOWN on the way
 * in.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Which traffic an endpoint property filter (SET_ENDPOINT_PROP_FILTER) applies to, a 32-bit
 * int on the wire.
 */
public enum EndpointPropFilterType {
    /**
     * Writing UNKNOWN puts -1 on the wire, a code that no other constant uses.
     */
    UNKNOWN(-1),
    PRIVATE_CALL(1),
    TEXT_MESSAGE(2),
    CHANNEL_ACTIVITY(3),
    PRIVATE_TEXT_MESSAGE(4),
    EMERGENCY(5);

    private final int value;

    EndpointPropFilterType(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static EndpointPropFilterType get(int value) {
        // Scans the constants in order; values() clones the array on each call, which is cheap at
        // this size.
        for (EndpointPropFilterType endpointPropFilterType : values()) {
            if (endpointPropFilterType.value == value) {
                return endpointPropFilterType;
            }
        }

        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<EndpointPropFilterType> {

        @Override
        public EndpointPropFilterType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            // Because get never fails, a code this enum does not list reads as UNKNOWN instead of
            // throwing, and its number is lost.
            return EndpointPropFilterType.get(source.readInt32());
        }

        @Override
        public void writeTo(Message source, EndpointPropFilterType param, TypeAdapterFactory adapterFactory) {
            // param must be non-null; the parameter named source is the message being written to.
            source.writeInt32(param.getValue());
        }
    }
}
