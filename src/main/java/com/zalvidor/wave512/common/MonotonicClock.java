package com.zalvidor.wave512.common;

/**
 * Source of monotonic time.
 */
public interface MonotonicClock {
    /**
     * Values never decrease between calls, so the difference between two readings can serve as a
     * duration.
     */
    long elapsedRealtime();
}
