/*
 * Turns an event end into an exclusive bound by adding 1000 under second-precision display; zero,
 * negative and near-overflow values come back unchanged.
 */
package com.tg.app.playback;

public final class CloudPlaybackEventEndPolicy {

    public static long toExclusiveEnd(boolean displaySecPrecision, long seconds) {
        if (!displaySecPrecision || seconds <= 0 || seconds > Long.MAX_VALUE - 1000L) {
            return seconds;
        }
        return seconds + 1000L;
    }
}
