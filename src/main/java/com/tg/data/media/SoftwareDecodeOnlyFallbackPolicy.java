/*
 * Stateful gate called once per frame in decode order. The waiting flag set by an uncovered
 * preroll frame persists across calls until reset or an accepted frame clears it.
 */
package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/** Decides whether a frame should be decoded; after a preroll frame, waits for an independent frame. */
final class SoftwareDecodeOnlyFallbackPolicy {
    private boolean awaitingIndependentFrame;

    public void reset() {
        awaitingIndependentFrame = false;
    }

    public boolean isAwaitingIndependentFrame() {
        return awaitingIndependentFrame;
    }

    public boolean shouldDecode(AVFrames frame) {
        if (frame == null) {
            return false;
        }
        // A preroll frame covered by a seek is decoded unless the gate is waiting and the frame is
        // not independent; decoding it clears the wait.
        if (frame.isPlaybackPreroll() && frame.isPlaybackSeekCovered()) {
            if (awaitingIndependentFrame &&
                    CloudVideoRandomAccessFrameDetector.detect(frame)
                            != CloudVideoRandomAccessFrameDetector.AccessUnitType.INDEPENDENT) {
                return false;
            }
            awaitingIndependentFrame = false;
            return true;
        }
        // A preroll frame without seek cover is skipped and makes later frames wait for an
        // independent one.
        if (frame.isPlaybackPreroll()) {
            awaitingIndependentFrame = true;
            return false;
        }
        if (!awaitingIndependentFrame) {
            return true;
        }
        // Example: an uncovered preroll, two dependent frames, then an independent frame give
        // false, false, false, true.
        if (CloudVideoRandomAccessFrameDetector.detect(frame) ==
                CloudVideoRandomAccessFrameDetector.AccessUnitType.INDEPENDENT) {
            awaitingIndependentFrame = false;
            return true;
        }
        return false;
    }
}
