/*
 * Normalises positive epoch timestamps to milliseconds by their magnitude; zero and negative
 * values pass through unchanged.
 */
package com.tg.app.playback;

/**
 * 云回放事件时间统一归一化为毫秒。
 */
public final class CloudPlaybackUtcTimestampNormalizer {

    public static final long MIN_UNIX_SECONDS = 1_000_000_000L;
    public static final long MILLIS_THRESHOLD = 1_000_000_000_000L;
    public static final long MICROS_THRESHOLD = 1_000_000_000_000_000L;
    public static final long NANOS_THRESHOLD = 1_000_000_000_000_000_000L;

    public static long normalizeToMillis(long value) {
        long normalized = value;
        if (normalized <= 0) {
            return normalized;
        }
        // Values from 1e18 upward are treated as nanoseconds and divided by 1e6. Values from 1e15
        // up to 1e18 are treated as microseconds and divided by 1000.
        if (normalized >= NANOS_THRESHOLD) {
            return normalized / 1_000_000L;
        }
        if (normalized >= MICROS_THRESHOLD) {
            return normalized / 1_000L;
        }
        // Seconds-sized values from 1e9 up to 1e12 are scaled by 1000. Positive values below 1e9,
        // or already between 1e12 and 1e15, are returned unchanged.
        if (normalized < MILLIS_THRESHOLD && normalized >= MIN_UNIX_SECONDS) {
            normalized *= 1_000L;
        }
        return normalized;
    }
}
