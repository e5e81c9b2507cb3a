package com.tg.data.media;

/**
 * Turns the relative timestamps of a cloud recording's frames into UTC times. A UTC box of the
 * file gives a UTC time and, where it has one, the relative timestamp that time belongs to;
 * without one, the time belongs to the next frame that is resolved.
 */
public class CloudUtcAlignmentHelper {
    private long utcBaseMs = -1L;
    private long baseRelativeMs = -1L;

    public synchronized void reset() {
        utcBaseMs = -1L;
        baseRelativeMs = -1L;
    }

    /** The UTC time belongs to the next frame resolved. */
    public synchronized void updateUtcBaseMs(long utcMs) {
        utcBaseMs = utcMs;
        baseRelativeMs = -1L;
    }

    /** The UTC time belongs to the frame with this relative timestamp. */
    public synchronized void updateUtcBaseMs(long utcMs, long relativeTimestampMs) {
        utcBaseMs = utcMs;
        baseRelativeMs = relativeTimestampMs;
    }

    /** The UTC time of a frame, or -1 while no UTC time is known. */
    public synchronized long resolveFrameUtcMs(long frameTimestampMs) {
        if (utcBaseMs <= 0) {
            return -1L;
        }
        if (baseRelativeMs < 0) {
            baseRelativeMs = frameTimestampMs;
        }
        return utcBaseMs + (frameTimestampMs - baseRelativeMs);
    }
}
