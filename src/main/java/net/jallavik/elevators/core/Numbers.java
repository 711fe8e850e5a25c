/*
 * Clamps int, long and double values into a closed range by taking the lower of value and max,
 * then the higher of that and min.
 */
package net.jallavik.elevators.core;

/**
 * Range helpers for configuration values.
 */
public final class Numbers {

    private Numbers() {
        // Utility class.
    }

    /**
     * If min exceeds max, min wins: clamp(5, 10, 3) is max(10, 3) = 10.
     */
    public static int clamp(final int value, final int min, final int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(final long value, final long min, final long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(final double value, final double min, final double max) {
        return Math.max(min, Math.min(max, value));
    }
}
