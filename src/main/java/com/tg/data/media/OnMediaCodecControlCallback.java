package com.tg.data.media;

/**
 * Only isSurfaceRendering must be implemented; the seek check defaults to false.
 */
public interface OnMediaCodecControlCallback {
    boolean isSurfaceRendering();

    /** Whether a playback seek is still pending. */
    default boolean isPlaybackSeekPending() {
        return false;
    }
}
