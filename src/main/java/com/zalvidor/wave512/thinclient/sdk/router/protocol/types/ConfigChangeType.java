/*
 * Converts the configuration change byte to named change kinds and back; the Adapter passes the
 * byte read from the message to get, which scans the constants in declaration order, and writes a
 * constant's number narrowed to one byte.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Kind of change announced by an unsolicited CONFIG_CHANGE, one signed byte on the wire,
 * numbered from 1.
 */
public enum ConfigChangeType {
    UNKNOWN(-1),
    CHANNEL_ADDED(1),
    CHANNEL_REMOVED(2),
    CHANNEL_CHANGED_REACTIVATE_REQUIRED(3),
    CHANNEL_CHANGED_REACTIVATE_NOT_REQUIRED(4),
    PROFILE_NAME_UPDATED(5),
    PHONE_LINES_UPDATED(6);

    private final int value;

    ConfigChangeType(int value) {
        this.value = value;
    }

    /**
     * Any value not listed yields UNKNOWN rather than failing.
     */
    public static ConfigChangeType get(int value) {
        for (ConfigChangeType configChangeType : values()) {
            if (configChangeType.value == value) {
                return configChangeType;
            }
        }

        // Unlisted numbers, including 0 and anything above 6, fall back here; writing UNKNOWN then
        // sends -1, so a received 9, for example, goes back out as -1.
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<ConfigChangeType> {

        @Override
        public ConfigChangeType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return ConfigChangeType.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, ConfigChangeType param, TypeAdapterFactory adapterFactory) {
            source.writeInt8((byte) param.getValue());
        }
    }
}
