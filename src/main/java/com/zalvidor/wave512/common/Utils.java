package com.zalvidor.wave512.common;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Helper methods.
 */
public class Utils {
    /**
     * Returns a non-null value or throw a {@link NullPointerException}.
     *
     * @param obj a value
     * @param <T> value type
     * @return the same {@code obj}
     * @throws NullPointerException if {@code obj} is null
     */
    public static <T> T requireNonNull(@Nullable T obj) {
        Objects.requireNonNull(obj);
        return obj;
    }

    /**
     * Returns the floor modulus of {@code x} and {@code y}.
     * The result is non-negative if {@code y} is positive.
     *
     * @param x dividend
     * @param y divisor
     */
    public static int floorMod(int x, int y) {
        // Adding y lifts a negative remainder into range: x = -7, y = 3 gives (-1 + 3) % 3 = 2. A
        // zero y throws ArithmeticException.
        return (x % y + y) % y;
    }
}
