/*
 * Static checks for cloud playback segment boundaries: whether a preroll frame starts a later,
 * non-adjacent segment of the same generation, whether a source is ahead of the public segment
 * position, and how long to hold at the boundary.
 */
package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * Bounds the pause held at cloud-segment transitions to a capped media gap.
 */
final class PlaybackSegmentBoundaryDelayHelper {
    /**
     * Caps the media gap at 5 s before speed scaling.
     */
    static final long MAX_BOUNDARY_HOLD_MEDIA_MS = 5_000L;

    private PlaybackSegmentBoundaryDelayHelper() {
    }

    public static boolean isHiddenSegmentTransition(AVFrames previous,
                                                    AVFrames candidate) {
        // Only preroll candidates qualify, and a negative generation on the previous frame
        // disables the check.
        if (previous == null || candidate == null || !candidate.isPlaybackPreroll()) {
            return false;
        }
        long generation = previous.getPlaybackSegmentGeneration();
        if (generation < 0L ||
                generation != candidate.getPlaybackSegmentGeneration()) {
            return false;
        }
        long previousOrdinal = previous.getPlaybackSegmentOrdinal();
        long candidateOrdinal = candidate.getPlaybackSegmentOrdinal();
        // Example: previous ordinal 3 with candidate 4 marked continuous gives false; candidate 4
        // not continuous, or candidate 5, gives true; a candidate ordinal of 3 or less gives
        // false.
        return previousOrdinal >= 0L &&
                candidateOrdinal > previousOrdinal &&
                !(candidate.isPlaybackSegmentContinuous() &&
                        candidateOrdinal == previousOrdinal + 1L);
    }

    public static boolean ownsPublicTransition(long sourceGeneration,
                                               long sourceOrdinal,
                                               long publicGeneration,
                                               long publicOrdinal) {
        // Needs a non-negative, matching generation and a strictly greater source ordinal; equal
        // ordinals do not own the transition.
        return sourceGeneration >= 0L &&
                sourceGeneration == publicGeneration &&
                sourceOrdinal > publicOrdinal;
    }

    public static long boundedMediaGapMs(long mediaGapMs) {
        if (mediaGapMs <= 0L) {
            return 0L;
        }
        return Math.min(mediaGapMs, MAX_BOUNDARY_HOLD_MEDIA_MS);
    }

    /**
     * Computes the remaining pause: the bounded gap divided by the playback speed, less the
     * time already elapsed since the boundary.
     */
    public static long remainingDelayMs(long mediaGapMs,
                                        int speed,
                                        long elapsedSinceBoundaryMs) {
        long boundedGapMs = boundedMediaGapMs(mediaGapMs);
        if (boundedGapMs <= 0L) {
            return 0L;
        }
        // A speed of 0 or below is treated as 1, and the integer division truncates.
        long normalSpeed = Math.max(1, speed);
        long targetMs = boundedGapMs / normalSpeed;
        // Example: gap 8000, speed 2 and elapsed 1000 give 5000/2 = 2500, minus 1000 = 1500. A
        // negative elapsed time counts as 0, and the result never drops below 0.
        return Math.max(0L, targetMs - Math.max(0L, elapsedSinceBoundaryMs));
    }
}
