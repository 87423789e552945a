package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * A flag inside a string property map, such as a channel's "%T" or an endpoint's "speaking": "1"
 * is true and "0" is false.
 */
final class BooleanProperty {

    private static final String TRUE = "1";
    private static final String FALSE = "0";

    private BooleanProperty() {
    }

    /**
     * Only "1" reads as true; any other text, including an empty value, reads as false.
     */
    static boolean deserialize(String value) {
        return TRUE.equals(value);
    }

    static String serialize(boolean value) {
        return value ? TRUE : FALSE;
    }
}
