package com.zalvidor.wave512.thinclient.util;

public class IntegerPlatform {
	private IntegerPlatform() {}

    /**
     * Returns an Integer instance representing the specified {@code int} value. If a new
     * {@code Integer} instance is not required, this method should generally be
     * used in preference to the {@code Integer} constructor, as this method
     * is likely to yield significantly better space and time performance by caching
     * frequently requested values.
     *
     * <p>This method will always cache values in the range -128 to 127 (inclusive),
     * and may support caching of other values that freqently occur.</p>
     *
     * @param value The value {@code int} to store in the instance.
     * @return The value {@code Integer} instance.
     */
    public static Integer valueOf(int value) {
        return value;
    }
}
