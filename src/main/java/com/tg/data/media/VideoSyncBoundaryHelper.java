package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * Where the frame clock of a playback must start again, and when a frame carries a new UTC
 * anchor for the timeline.
 */
public final class VideoSyncBoundaryHelper {

    private VideoSyncBoundaryHelper() {
    }

    /**
     * In SD card playback, the next frame begins a new sync span when the device marked it as a
     * time sync frame, or when its timestamp jumps by more than timestampMax from this frame.
     */
    public static boolean isPlaybackSyncBoundary(boolean sdCardPlayback, AVFrames current, AVFrames next, int timestampMax) {
        if (!sdCardPlayback || current == null || next == null) {
            return false;
        }
        if (next.syncTimeDetected) {
            return true;
        }
        return Math.abs(next.getTimestamp() - current.getTimestamp()) > timestampMax;
    }

    /** The next frame is the first frame (sort number 1) of another file. */
    public static boolean isFileSwitchBoundary(AVFrames current, AVFrames next) {
        return current != null && next != null && next.getSortNo() == 1 && current.getSortNo() > 1;
    }

    /**
     * A frame's UTC anchor is passed on when it has one and it is new: another time than the last
     * anchor, or the same time with a better quality.
     */
    public static boolean shouldDispatchUtcAnchor(AVFrames frame, long lastStarterUtcTimestamp, int lastPlaybackUtcQuality) {
        if (frame == null || frame.starterUtcTimestamp <= 0) {
            return false;
        }
        return frame.starterUtcTimestamp != lastStarterUtcTimestamp
                || frame.getPlaybackUtcQuality() > lastPlaybackUtcQuality;
    }
}
