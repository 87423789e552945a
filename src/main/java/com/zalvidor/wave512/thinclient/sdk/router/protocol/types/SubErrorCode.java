/*
 * Maps sub-error codes between enum constants and ints, with a nested Adapter that reads and
 * writes each one as a signed byte and turns unlisted bytes into UNKNOWN.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Finer-grained reason that follows an ErrorCode, one signed byte on the wire.
 */
public enum SubErrorCode {
    UNKNOWN(-1),
    NONE(0),
    /**
     * 120 and 121 fit in a signed byte, so the cast in writeTo keeps them, and readInt8 returns
     * them unchanged.
     */
    LIST_TRUNCATED(120),
    FILTER_DISABLED(121);

    private final int value;

    SubErrorCode(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static SubErrorCode get(int value) {
        for (SubErrorCode subErrorCode : values()) {
            if (subErrorCode.value == value) {
                return subErrorCode;
            }
        }

        // For example, a byte of 5 reads as UNKNOWN, and writing UNKNOWN sends -1.
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<SubErrorCode> {

        @Override
        public SubErrorCode readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return SubErrorCode.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, SubErrorCode param, TypeAdapterFactory adapterFactory) {
            source.writeInt8((byte) param.getValue());
        }
    }
}
