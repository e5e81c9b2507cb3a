package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

import java.util.List;

/**
 * Keeps SD card playback from falling behind the device: with more than CATCH_UP_BACKLOG_MS of
 * video queued, frames are shown without waiting, and with more than SEVERE_BACKLOG_MS queued
 * the oldest frames are dropped up to a key frame.
 */
public final class LocalPlaybackCatchUpHelper {
    public static final long CATCH_UP_BACKLOG_MS = 2000L;
    public static final long SEVERE_BACKLOG_MS = 5000L;
    /** The backlog that is kept after a drop. */
    public static final long TARGET_BACKLOG_MS = 1000L;

    private LocalPlaybackCatchUpHelper() {
    }

    /** The media time between the first and the last queued frame. */
    public static long mediaDurationMs(List<AVFrames> frames) {
        if (frames == null || frames.size() < 2) {
            return 0L;
        }
        AVFrames first = frames.get(0);
        AVFrames last = frames.get(frames.size() - 1);
        if (first == null || last == null) {
            return 0L;
        }
        return Math.max(0L, last.getTimestamp() - first.getTimestamp());
    }

    public static long resolveScheduledDelayMs(boolean sdCardPlayback, int speed, long backlogMs, long scheduledDelayMs) {
        if (sdCardPlayback && speed > 0 && backlogMs > CATCH_UP_BACKLOG_MS) {
            return 0L;
        }
        return scheduledDelayMs;
    }

    /**
     * How many frames to drop from the head so that the queue starts at a key frame and holds at
     * most TARGET_BACKLOG_MS; 0 while the backlog is not severe or no such key frame is queued.
     * The count is always smaller than the number of frames.
     */
    public static int safeDropCount(List<AVFrames> frames) {
        if (mediaDurationMs(frames) <= SEVERE_BACKLOG_MS) {
            return 0;
        }
        AVFrames last = frames.get(frames.size() - 1);
        int drop = 0;
        for (int i = 1; i < frames.size(); i++) {
            AVFrames frame = frames.get(i);
            if (frame != null && frame.isKeyFrame()) {
                drop = i;
                if (last.getTimestamp() - frame.getTimestamp() <= TARGET_BACKLOG_MS) {
                    break;
                }
            }
        }
        return drop;
    }
}
