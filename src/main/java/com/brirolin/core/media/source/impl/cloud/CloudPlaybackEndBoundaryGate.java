/*
 * Applies an end boundary to playback per session id. Video frames at or past it are only decoded,
 * and audio frames there are dropped. reset sets the boundary and forgets the ids. A timestamped
 * frame that reaches the boundary records its id. All state is guarded by the object lock.
 */
package com.brirolin.core.media.source.impl.cloud;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudPlaybackEndBoundaryGate {
    public enum VideoDecision {
        PUBLIC,
        DECODE_ONLY,
    }

    public enum AudioDecision {
        PUBLIC,
        DROP,
    }

    public long boundaryMs = -1L;
    @NotNull
    public final HashSet<Integer> videoIds = new HashSet<>();
    @NotNull
    public final HashSet<Integer> audioIds = new HashSet<>();

    public final synchronized void reset(@Nullable Long endMs) {
        // A null or non-positive end turns the gate off: -1 makes every decision PUBLIC and
        // isClosed false.
        boundaryMs = (endMs != null && endMs > 0L) ? endMs : -1L;
        videoIds.clear();
        audioIds.clear();
    }

    /**
     * True once a frame of any channel has reached the boundary, so nothing more is played.
     */
    public final synchronized boolean isClosed() {
        return boundaryMs > 0L && (!videoIds.isEmpty() || !audioIds.isEmpty());
    }

    @NotNull
    public final synchronized VideoDecision videoDecision(int sessionId, long timestampMs) {
        if (boundaryMs <= 0L) {
            return VideoDecision.PUBLIC;
        }
        if (timestampMs > 0L) {
            // The boundary itself counts as reached: with boundary 30000, a frame at 30000 is
            // DECODE_ONLY and its id is remembered, while one at 29999 stays PUBLIC.
            if (timestampMs >= boundaryMs) {
                videoIds.add(sessionId);
                return VideoDecision.DECODE_ONLY;
            }
            return VideoDecision.PUBLIC;
        }
        // Frames without a timestamp follow the earlier decision for the same id
        return videoIds.contains(sessionId) ? VideoDecision.DECODE_ONLY : VideoDecision.PUBLIC;
    }

    @NotNull
    public final synchronized AudioDecision audioDecision(int sessionId, long timestampMs) {
        if (boundaryMs <= 0L) {
            return AudioDecision.PUBLIC;
        }
        if (timestampMs > 0L) {
            if (timestampMs >= boundaryMs) {
                audioIds.add(sessionId);
                return AudioDecision.DROP;
            }
            return AudioDecision.PUBLIC;
        }
        // Mirrors videoDecision, except that past the boundary audio is dropped rather than
        // decoded.
        return audioIds.contains(sessionId) ? AudioDecision.DROP : AudioDecision.PUBLIC;
    }
}
