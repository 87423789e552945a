package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers used when logging and printing WTCP messages and headers.
 */
public class WtcString {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private WtcString() {
    }

    /**
     * @return true if the string is null or has no characters
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Puts the value between double quotes, e.g. abc gives "abc". A null value gives null, without
     * quotes, so an empty string and a missing one stay apart in logs.
     */
    public static String quote(Object value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value + "\"";
    }

    /**
     * Upper-cases the first character only: "samsung" gives "Samsung". Null and empty strings are
     * returned as given.
     */
    public static String capitalize(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
    }

    /**
     * Decimal text of the number, right-aligned in at least the given number of characters, e.g.
     * (5, 4) gives "   5". A number wider than that is not cut.
     */
    public static String formatNumber(long value, int minimumDigits) {
        StringBuilder text = new StringBuilder(Long.toString(value));
        while (text.length() < minimumDigits) {
            text.insert(0, ' ');
        }
        return text.toString();
    }

    /**
     * Hex text of the number with at least two digits for each of the given bytes, no "0x" prefix,
     * e.g. (10, 2) gives "000a". A negative number keeps its sign: (-1, 1) gives "-01".
     */
    public static String toHexString(long value, int minimumBytes) {
        boolean negative = value < 0;
        StringBuilder text = new StringBuilder(Long.toHexString(negative ? -value : value));
        while (text.length() < minimumBytes * 2) {
            text.insert(0, '0');
        }
        if (negative) {
            text.insert(0, '-');
        }
        return text.toString();
    }

    /**
     * Hex text of length bytes from offset, two digits a byte, separated by spaces when spaced is
     * true: {1, 0xAB} gives "01 ab".
     */
    public static String toHexString(byte[] buffer, int offset, int length, boolean spaced) {
        StringBuilder text = new StringBuilder(length * 3);
        for (int i = offset; i < offset + length; i++) {
            if (spaced && i != offset) {
                text.append(' ');
            }
            text.append(HEX_DIGITS[(buffer[i] >> 4) & 0x0F]).append(HEX_DIGITS[buffer[i] & 0x0F]);
        }
        return text.toString();
    }

    /**
     * Decodes length bytes from offset as UTF-8.
     */
    public static String getString(byte[] buffer, int offset, int length) {
        return new String(buffer, offset, length, StandardCharsets.UTF_8);
    }
}
