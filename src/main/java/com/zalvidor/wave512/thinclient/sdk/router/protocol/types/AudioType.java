package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Audio codec offered in OPEN_SESSION, one signed byte on the wire. OPUS_NB_VOICE is
 * the protocol's OPUS codec (47); UNKNOWN stands for any other codec number.
 */
public enum AudioType {
    UNKNOWN(-1),
    OPUS_NB_VOICE(47);

    private final int value;

    AudioType(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static AudioType get(int value) {
        for (AudioType audioType : values()) {
            if (audioType.value == value) {
                return audioType;
            }
        }

        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<AudioType> {

        @Override
        public AudioType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return AudioType.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, AudioType param, TypeAdapterFactory adapterFactory) {
            source.writeInt8((byte) param.getValue());
        }
    }
}
