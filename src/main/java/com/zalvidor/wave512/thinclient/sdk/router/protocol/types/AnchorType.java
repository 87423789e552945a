package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * How an endpoint filter's anchor value is to be read; sent as one signed byte (the legacy
 * WtcpAnchorInfoTypes values).
 */
public enum AnchorType {
    ROW_INDEX(1),
    PERCENT(2),
    PAGE(3),
    START_CHAR(4),
    OFFSET(5);

    private final byte value;

    AnchorType(int value) {
        this.value = (byte) value;
    }

    /**
     * A value not listed throws IllegalArgumentException, so a message carrying it is not decoded.
     */
    public static AnchorType get(byte value) {
        for (AnchorType anchorType : values()) {
            if (anchorType.value == value) {
                return anchorType;
            }
        }

        throw new IllegalArgumentException("Unknown anchor type: " + value);
    }

    public byte getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<AnchorType> {

        @Override
        public AnchorType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return AnchorType.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, AnchorType param, TypeAdapterFactory adapterFactory) {
            source.writeInt8(param.getValue());
        }
    }
}
