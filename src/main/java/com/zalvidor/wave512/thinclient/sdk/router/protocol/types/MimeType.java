package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * MIME type of a private multimedia message, sent as a string; UNKNOWN sends an empty
 * string.
 */
public enum MimeType {
    UNKNOWN(""),
    TEXT("text/plain");

    private final String value;

    MimeType(String value) {
        this.value = value;
    }

    /**
     * Any type not listed yields UNKNOWN rather than failing. value must be non-null, since equals
     * is called on it.
     */
    public static MimeType get(String value) {
        for (MimeType mimeType : values()) {
            if (value.equals(mimeType.value)) {
                return mimeType;
            }
        }

        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<MimeType> {

        @Override
        public MimeType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return MimeType.get(source.readString());
        }

        @Override
        public void writeTo(Message source, MimeType param, TypeAdapterFactory adapterFactory) {
            source.writeString(param.getValue());
        }
    }
}
