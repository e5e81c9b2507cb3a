/*
 * Picks the time to start cloud playback from, either actualPlayTime or the event's startTime,
 * using only its arguments.
 */
package com.tg.app.playback;

public final class CloudPlaybackEventStartPolicy {

    public static long resolvePlayTime(
            boolean displaySecPrecision,
            boolean isM3U8Playback,
            boolean forceEventStart,
            long actualPlayTime,
            Long startTime,
            Long eventDuration) {
        // forceEventStart bypasses both the precision check and the M3U8 check.
        if ((!displaySecPrecision || isM3U8Playback) && !forceEventStart) {
            return actualPlayTime;
        }
        if (startTime == null || eventDuration == null) {
            return actualPlayTime;
        }
        // startTime wins only when it is positive, earlier than actualPlayTime, and eventDuration
        // exceeds actualPlayTime; for example start 1000, actual 1500, duration 2000 gives 1000.
        if (startTime > 0 && startTime < actualPlayTime && eventDuration > actualPlayTime) {
            return startTime;
        }
        return actualPlayTime;
    }
}
