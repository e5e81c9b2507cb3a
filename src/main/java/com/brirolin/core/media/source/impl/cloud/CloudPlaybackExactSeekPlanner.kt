/*
 * Keeps per-subType video state for one seek generation. Its job is to find a clean random-access
 * chain, route frames before the target privately as preroll, and switch a track to the public
 * path at its first independent frame at or after the target. onVideo has to run for a subType
 * before allowAudio can admit that subType's audio, because the first non-preroll video frame sets
 * the anchor used to map audio timestamps onto UTC. Every public method locks the instance, so
 * video and audio threads share the track map.
 */
package com.brirolin.core.media.source.impl.cloud

import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudVideoRandomAccessFrameDetector
import com.tg.data.media.CloudVideoRandomAccessFrameDetector.AccessUnitType

/**
 * Routes cloud playback frames during an exact seek. Video frames are dropped until an
 * independent access unit arrives; frames before the target time are routed privately as preroll.
 */
internal class CloudPlaybackExactSeekPlanner(
    val targetUtcMs: Long,
    val generation: Long
) {
    enum class Route { DROP, PRIVATE, PUBLIC }

    private class TrackState(
        var firstAccessTimestamp: Long? = null,
        var startUtcTimestamp: Long = -1L,
        var lastTimestamp: Long? = null,
        var segmentOrdinal: Long = -1L,
        var mediaCodec: Int = -1,
        var randomAccessOk: Boolean = false,
        var publicReleased: Boolean = false
    )

    /**
     * Keyed by frame.subType; the entry for a subType is created by its first video frame.
     */
    private val trackStates = LinkedHashMap<Int, TrackState>()
    /**
     * Shared by all tracks and never reset. It counts only frames of tracks that have no anchor
     * yet. Once it passes 2,000, every later frame of an unanchored track is dropped.
     */
    private var unresolvedVideoFrames = 0

    @Synchronized
    fun onVideo(frame: AVFrames): Route {
        val state = trackStates.getOrPut(frame.subType) { TrackState() }
        // A released track passes every later frame with no further checks.
        if (state.publicReleased) return Route.PUBLIC
        if (state.firstAccessTimestamp == null && ++unresolvedVideoFrames > 2_000) return Route.DROP
        if (frame.starterUtcTimestamp <= 0L || !CloudVideoRandomAccessFrameDetector.isSupportedCodec(frame.mediaCodec)) {
            return Route.DROP
        }

        val segment = frame.playbackSegmentOrdinal
        val previousTimestamp = state.lastTimestamp
        val knownSegment = state.segmentOrdinal
        // A segment that goes backwards is dropped before any state changes.
        if (knownSegment >= 0L && segment < knownSegment) return Route.DROP
        // For example, with known segment 4, segment 4 is contiguous, and so is segment 5 when it
        // is flagged continuous. Segment 6 breaks the chain.
        val contiguous = knownSegment < 0L ||
            segment == knownSegment ||
            (segment == knownSegment + 1L && frame.isPlaybackSegmentContinuous)
        if (!contiguous) {
            state.randomAccessOk = false
        } else if (previousTimestamp != null) {
            // A negative delta, from timestamps going backwards, also falls outside the range.
            val deltaMs = frame.timestamp - previousTimestamp
            // A timestamp gap outside 1..300 ms breaks the chain until the next independent frame.
            if (deltaMs !in 1..300) state.randomAccessOk = false
        }
        state.segmentOrdinal = segment
        state.lastTimestamp = frame.timestamp
        // A codec switch breaks the chain, so the next usable frame must be independent.
        if (state.mediaCodec != frame.mediaCodec) state.randomAccessOk = false
        state.mediaCodec = frame.mediaCodec
        val type = CloudVideoRandomAccessFrameDetector.detect(frame)
        // An independent frame restarts the chain and marks the frame with flag 1. A
        // non-random-access frame keeps whatever chain state exists. Any other type breaks the
        // chain.
        when (type) {
            AccessUnitType.INDEPENDENT -> {
                state.randomAccessOk = true
                frame.setFlags(1)
            }

            AccessUnitType.NON_RANDOM_ACCESS -> Unit
            else -> state.randomAccessOk = false
        }
        if (!state.randomAccessOk) return Route.DROP

        val preroll = frame.starterUtcTimestamp < targetUtcMs
        // The anchor is taken from the first in-chain frame at or after the target, even when that
        // frame is dependent.
        if (!preroll && state.firstAccessTimestamp == null) {
            state.firstAccessTimestamp = frame.timestamp
            state.startUtcTimestamp = frame.starterUtcTimestamp
        }
        // Dependent frames at or after the target still go private, with preroll false, until an
        // independent one releases the track.
        return if (!preroll && type == AccessUnitType.INDEPENDENT) {
            state.publicReleased = true
            Route.PUBLIC
        } else {
            frame.setPlaybackPreroll(preroll)
            Route.PRIVATE
        }
    }

    @Synchronized
    fun allowAudio(frame: AVFrames): Boolean {
        // Audio is rejected until its subType's video has set an anchor.
        val state = trackStates[frame.subType] ?: return false
        val anchor = state.firstAccessTimestamp ?: return false
        if (state.publicReleased) {
            // After release, audio is filtered only by its own UTC against the video start.
            return frame.starterUtcTimestamp >= state.startUtcTimestamp
        }
        // For example, with start 10,000, anchor 5,000 and audio timestamp 5,120, utc is 10,120
        // and is written into the frame. Audio from before the anchor maps below the start and is
        // rejected.
        val utc = state.startUtcTimestamp + (frame.timestamp - anchor)
        if (utc < state.startUtcTimestamp || utc < targetUtcMs) return false
        frame.starterUtcTimestamp = utc
        return true
    }

    /**
     * Also true when no video has arrived at all.
     */
    @Synchronized
    fun awaitingTarget(): Boolean = trackStates.values.all { state ->
        state.firstAccessTimestamp == null
    }

    /**
     * True for unknown subTypes as well as for tracks not yet released.
     */
    @Synchronized
    fun privateAudio(subType: Int): Boolean = trackStates[subType]?.publicReleased != true
}
