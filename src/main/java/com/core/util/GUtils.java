/*
 * Formats durations for display.
 */
package com.core.util;

public final class GUtils {

    private GUtils() {
    }

    /**
     * Zero-padded HH:mm:ss, e.g. 5384000 gives "01:29:44".
     */
    public static String msToTime(long ms) {
        long s = ms / 1000;
        // Hours are not wrapped at 24: 90000000 ms gives "25:00:00".
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
