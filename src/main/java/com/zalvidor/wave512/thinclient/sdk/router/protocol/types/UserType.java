/*
 * Enumerates endpoint user kinds together with the string code each one has on the wire; the
 * Adapter reads and writes that code as a single string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public enum UserType {
    UNKNOWN(""),
    WAVE_MOBILE_COMMUNICATOR("1"),
    RADIO_SUBSCRIBER("2"),
    PHONE_E164("3"),
    WDC("10"),
    WRG("13"),
    WTC56("14");

    private final String value;

    UserType(String value) {
        this.value = value;
    }

    /**
     * Linear search over every constant by code; a code matching none, such as "99", yields
     * UNKNOWN rather than an exception, while "13" yields WRG.
     */
    public static UserType get(String value) {
        for (UserType userType : values()) {
            if (value.equals(userType.value)) {
                return userType;
            }
        }

        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<UserType> {

        @Override
        public UserType readFrom(Message source, TypeAdapterFactory adapterFactory) {
            return UserType.get(source.readString());
        }

        @Override
        public void writeTo(Message source, UserType param, TypeAdapterFactory adapterFactory) {
            // UNKNOWN is written as its empty code, which get maps back to UNKNOWN.
            source.writeString(param.getValue());
        }
    }
}
