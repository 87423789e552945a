package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * An endpoint's presence, the endpoint property "D". The letters are the legacy disposition texts
 * ("r" ready, "g" gone); any other text is UNKNOWN.
 */
public enum Disposition {
    UNKNOWN(""),
    ONLINE("r"),
    GONE("g");

    private final String value;

    Disposition(String value) {
        this.value = value;
    }

    /**
     * Matches without regard to case, as the legacy reader did. value must be non-null.
     */
    public static Disposition get(String value) {
        for (Disposition disposition : values()) {
            if (value.equalsIgnoreCase(disposition.value)) {
                return disposition;
            }
        }

        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }
}
