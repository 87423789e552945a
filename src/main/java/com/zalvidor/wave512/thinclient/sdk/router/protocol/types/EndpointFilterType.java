package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Scope of an endpoint filter set with SET_ENDPOINT_FILTER, a 32-bit int on the wire:
 * the SPC, one channel or the address book.
 */
public enum EndpointFilterType {
    UNKNOWN(-1),
    SPC(1),
    CHANNEL(2),
    ADDRESS_BOOK(3);

    private final int value;

    EndpointFilterType(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static EndpointFilterType get(int value) {
        for (EndpointFilterType endpointFilterType : values()) {
            if (endpointFilterType.value == value) {
                return endpointFilterType;
            }
        }

        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<EndpointFilterType> {

        @Override
        public EndpointFilterType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return EndpointFilterType.get(source.readInt32());
        }

        @Override
        public void writeTo(Message source, EndpointFilterType param, TypeAdapterFactory adapterFactory) {
            source.writeInt32(param.getValue());
        }
    }
}
