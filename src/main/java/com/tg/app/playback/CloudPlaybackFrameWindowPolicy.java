/*
 * Tests whether a decoded frame's base time in milliseconds lies in [start, max(start, windowEnd)
 * + 1000); a non-positive start accepts no frame.
 */
package com.tg.app.playback;

/**
 * 判断解码帧是否仍属于当前播放会话。
 */
public final class CloudPlaybackFrameWindowPolicy {

    public static boolean contains(long frameBaseTimeMs, long startTimeMs, long windowEndExclusiveMs) {
        if (startTimeMs <= 0) {
            return false;
        }
        return frameBaseTimeMs >= startTimeMs
                && frameBaseTimeMs < Math.max(startTimeMs, windowEndExclusiveMs) + 1000L;
    }
}
