/*
 * Routes frames of cloud playback segments so that, where a new segment overlaps video already
 * shown, playback switches at a decodable point. Each stream index (the frame subType) keeps its
 * own video and audio state, and reset clears that state for a new generation. A frame from
 * another generation or with a negative ordinal, and any video frame with an unsupported codec,
 * goes to LEGACY. A new video segment either continues directly or passes through a wait or
 * hidden-preroll phase until a random-access frame lies past the boundary. New-segment audio is
 * held until onPublicVideoRendered reports that video has rendered through that segment.
 */
package com.brirolin.core.media.source.impl.cloud

import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudVideoRandomAccessFrameDetector
import kotlin.math.abs

/**
 * Per-generation state machine that routes cloud segment frames across
 * segment overlaps.
 *
 * A stream whose codec is not supported goes through the legacy path.
 */
internal class CloudSegmentOverlapPlanner(
    private val prerollToleranceMs: Long = 20_000L,
    private val maxPrerollFrames: Int = 600,
) {
    /**
     * INTERNAL is returned only for preroll frames, and only when the caller passes
     * verifiedHiddenPreroll as true.
     */
    enum class VideoRoute {
        LEGACY,
        PUBLIC,
        INTERNAL,
        DROP,
    }

    /**
     * BUFFER means the audio frame is newer than the boundary but its segment still waits for
     * public video. DROP covers stale segments and audio at or before the boundary.
     */
    enum class AudioRoute {
        LEGACY,
        PUBLIC,
        BUFFER,
        DROP,
    }

    /**
     * STEADY and WAIT_PUBLIC_RENDER keep video public. The other phases are entered only when a
     * new segment is not a verified continuation, and they end in a public decision, which leads
     * to WAIT_PUBLIC_RENDER.
     */
    private enum class VideoPhase {
        STEADY,
        WAIT_RANDOM_ACCESS,
        PREROLL,
        CRA_PREROLL,
        WAIT_SAFE_PUBLIC_RANDOM_ACCESS,
        WAIT_PUBLIC_RENDER,
    }

    data class VideoDecision(
        val route: VideoRoute,
        val reason: String,
        val boundaryUtcMs: Long = -1L,
        val publicGapMs: Long = -1L,
    )

    data class AudioDecision(
        val route: AudioRoute,
        val reason: String,
        val boundaryUtcMs: Long = -1L,
    )

    /**
     * boundaryUtcMs holds the public watermark at the moment the segment ordinal last advanced.
     * Frames at or before it overlap video that was already public.
     */
    private data class VideoState(
        var segmentOrdinal: Long = -1L,
        var publicWatermarkUtcMs: Long = -1L,
        var boundaryUtcMs: Long = -1L,
        var phase: VideoPhase = VideoPhase.STEADY,
        var prerollFirstUtcMs: Long = -1L,
        var prerollFrames: Int = 0,
        var renderedThroughSegmentOrdinal: Long = -1L,
    )

    /**
     * A waitingForVideoSegmentOrdinal of -1 means this audio stream is not waiting for video.
     */
    private data class AudioState(
        var segmentOrdinal: Long = -1L,
        var acceptedWatermarkUtcMs: Long = -1L,
        var boundaryUtcMs: Long = -1L,
        var waitingForVideoSegmentOrdinal: Long = -1L,
    )

    private var currentGeneration = -1L
    /**
     * Both maps are keyed by frame.subType, and onPublicVideoRendered and shouldRenderAudio read
     * the same keys.
     */
    private val videoStates = LinkedHashMap<Int, VideoState>()
    private val audioStates = LinkedHashMap<Int, AudioState>()

    @Synchronized
    fun reset(generation: Long) {
        currentGeneration = generation
        videoStates.clear()
        audioStates.clear()
    }

    @Synchronized
    fun onVideoFrame(
        frame: AVFrames,
        generation: Long,
        verifiedHiddenPreroll: Boolean,
    ): VideoDecision {
        if (!isCurrentGeneration(frame, generation) ||
            !CloudVideoRandomAccessFrameDetector.isSupportedCodec(frame.mediaCodec)
        ) {
            return VideoDecision(VideoRoute.LEGACY, "unsupported-or-stale")
        }

        val state = videoStates.getOrPut(frame.subType) { VideoState() }
        val ordinal = frame.playbackSegmentOrdinal
        val utc = frame.starterUtcTimestamp

        // The first frame of a stream is public with no boundary check. Marking its segment as
        // rendered means audio of that segment never waits for it.
        if (state.segmentOrdinal < 0L) {
            state.segmentOrdinal = ordinal
            state.renderedThroughSegmentOrdinal = ordinal
            advancePublicWatermark(state, utc)
            return VideoDecision(VideoRoute.PUBLIC, "first-segment")
        }
        if (ordinal < state.segmentOrdinal) {
            return VideoDecision(VideoRoute.DROP, "stale-segment", state.boundaryUtcMs)
        }
        if (ordinal > state.segmentOrdinal) {
            // A continuation needs the continuity flag, an ordinal exactly one higher, and a
            // previous segment that was not still recovering. For example, 4 to 5 in STEADY stays
            // public, but 4 to 6 does not.
            val continuationVerified = frame.isPlaybackSegmentContinuous &&
                ordinal == state.segmentOrdinal + 1L &&
                (state.phase == VideoPhase.STEADY || state.phase == VideoPhase.WAIT_PUBLIC_RENDER)
            state.segmentOrdinal = ordinal
            state.boundaryUtcMs = state.publicWatermarkUtcMs
            if (continuationVerified) {
                state.phase = VideoPhase.STEADY
                state.renderedThroughSegmentOrdinal = ordinal
                // A verified continuation stays public without waiting for a random-access point.
                advancePublicWatermark(state, utc)
                return VideoDecision(
                    VideoRoute.PUBLIC,
                    "verified-continuation",
                    boundaryUtcMs = state.boundaryUtcMs,
                )
            }

            // With no positive public watermark there is nothing to preroll past, so the only way
            // out is an independent frame with a UTC above zero.
            state.phase = if (state.boundaryUtcMs > 0L) {
                VideoPhase.WAIT_RANDOM_ACCESS
            } else {
                VideoPhase.WAIT_SAFE_PUBLIC_RANDOM_ACCESS
            }
            // The preroll window starts at this frame. The counter is incremented below for every
            // frame, this one included.
            state.prerollFirstUtcMs = utc
            state.prerollFrames = 0
        }

        val randomAccess = CloudVideoRandomAccessFrameDetector.detect(frame)
        // Strictly greater, so a frame stamped exactly at the boundary still counts as overlap,
        // and a non-positive UTC never counts as after the boundary.
        val afterBoundary = utc > 0L && utc > state.boundaryUtcMs
        state.prerollFrames++

        return when (state.phase) {
            VideoPhase.STEADY -> {
                advancePublicWatermark(state, utc)
                VideoDecision(VideoRoute.PUBLIC, "steady", state.boundaryUtcMs)
            }
            VideoPhase.WAIT_PUBLIC_RENDER -> {
                // Public video keeps flowing until the render callback confirms the boundary.
                advancePublicWatermark(state, utc)
                VideoDecision(VideoRoute.PUBLIC, "await-render", state.boundaryUtcMs)
            }
            VideoPhase.WAIT_RANDOM_ACCESS -> when (randomAccess) {
                CloudVideoRandomAccessFrameDetector.AccessUnitType.INDEPENDENT -> {
                    // An independent frame before the boundary can only be decoded hidden until
                    // the stream passes the boundary.
                    if (afterBoundary) {
                        publicDecision(state, utc, "independent-after-boundary")
                    } else if (verifiedHiddenPreroll) {
                        state.phase = VideoPhase.PREROLL
                        internalDecision(state, "independent-preroll")
                    } else {
                        // Without a verified hidden decoder preroll, public playback cannot start here.
                        state.phase = VideoPhase.WAIT_SAFE_PUBLIC_RANDOM_ACCESS
                        dropDecision(state, "decode-only-unavailable")
                    }
                }
                CloudVideoRandomAccessFrameDetector.AccessUnitType.CRA -> {
                    // CRA goes to hidden preroll even past the boundary, because its leading
                    // pictures must be drained before the switch.
                    if (verifiedHiddenPreroll) {
                        state.phase = VideoPhase.CRA_PREROLL
                        internalDecision(state, "cra-preroll")
                    } else {
                        state.phase = VideoPhase.WAIT_SAFE_PUBLIC_RANDOM_ACCESS
                        dropDecision(state, "cra-requires-hidden-decode")
                    }
                }
                else -> dropDecision(state, "wait-random-access")
            }
            VideoPhase.PREROLL -> {
                // The limit is checked first, so a frame past the boundary still drops once the
                // limit is exceeded.
                if (isPrerollLimitReached(state, utc)) {
                    state.phase = VideoPhase.WAIT_SAFE_PUBLIC_RANDOM_ACCESS
                    dropDecision(state, "preroll-limit")
                } else if (afterBoundary) {
                    publicDecision(state, utc, "reference-chain-ready")
                } else {
                    internalDecision(state, "overlap-preroll")
                }
            }
            VideoPhase.CRA_PREROLL -> {
                if (isPrerollLimitReached(state, utc)) {
                    state.phase = VideoPhase.WAIT_SAFE_PUBLIC_RANDOM_ACCESS
                    dropDecision(state, "cra-preroll-limit")
                } else if (afterBoundary &&
                    (randomAccess == CloudVideoRandomAccessFrameDetector.AccessUnitType.LEADING ||
                        randomAccess == CloudVideoRandomAccessFrameDetector.AccessUnitType.UNKNOWN).not()
                ) {
                    // The first non-leading picture is the safe switch point for CRA.
                    publicDecision(state, utc, "cra-leading-pictures-drained")
                } else {
                    internalDecision(state, "cra-overlap-preroll")
                }
            }
            VideoPhase.WAIT_SAFE_PUBLIC_RANDOM_ACCESS -> {
                // This phase accepts only an independent frame past the boundary. CRA and
                // everything else are dropped.
                if (afterBoundary &&
                    randomAccess == CloudVideoRandomAccessFrameDetector.AccessUnitType.INDEPENDENT
                ) {
                    publicDecision(state, utc, "safe-independent-recovery")
                } else {
                    dropDecision(state, "wait-safe-independent")
                }
            }
        }
    }

    /**
     * Moves video from WAIT_PUBLIC_RENDER to STEADY once a render for the same segment lands
     * strictly after the boundary. It then may release audio of the same stream index.
     */
    @Synchronized
    fun onPublicVideoRendered(
        renderUtcMs: Long,
        generation: Long,
        segmentOrdinal: Long,
        streamIndex: Int,
    ) {
        if (generation != currentGeneration || renderUtcMs <= 0L) return
        val video = videoStates[streamIndex] ?: return
        if (video.segmentOrdinal == segmentOrdinal &&
            video.phase == VideoPhase.WAIT_PUBLIC_RENDER &&
            renderUtcMs > video.boundaryUtcMs
        ) {
            video.renderedThroughSegmentOrdinal = video.segmentOrdinal
            video.phase = VideoPhase.STEADY
        }

        val audio = audioStates[streamIndex] ?: return
        val waitingOrdinal = audio.waitingForVideoSegmentOrdinal
        // For example, audio waiting for segment 5 is released once video has rendered through 5
        // and the render UTC exceeds the audio's own boundary.
        if (waitingOrdinal >= 0L && video.renderedThroughSegmentOrdinal >= waitingOrdinal &&
            renderUtcMs > audio.boundaryUtcMs
        ) {
            audio.waitingForVideoSegmentOrdinal = -1L
        }
    }

    /**
     * Audio may render only when no audio stream is waiting for a public video render.
     */
    @Synchronized
    fun shouldRenderAudio(generation: Long): Boolean {
        if (generation != currentGeneration) return false
        // With no audio state at all this returns true.
        return audioStates.values.all { it.waitingForVideoSegmentOrdinal < 0L }
    }

    @Synchronized
    fun onAudioFrame(frame: AVFrames, generation: Long): AudioDecision {
        // Unlike video, audio has no codec check, so any current-generation frame with a segment
        // is planned.
        if (!isCurrentGeneration(frame, generation)) {
            return AudioDecision(AudioRoute.LEGACY, "stale-or-unsegmented")
        }

        val state = audioStates.getOrPut(frame.subType) { AudioState() }
        val ordinal = frame.playbackSegmentOrdinal
        val utc = frame.starterUtcTimestamp

        if (state.segmentOrdinal < 0L) {
            state.segmentOrdinal = ordinal
            advanceAcceptedWatermark(state, utc)
            return AudioDecision(AudioRoute.PUBLIC, "first-segment")
        }
        if (ordinal < state.segmentOrdinal) {
            return AudioDecision(
                AudioRoute.DROP,
                "stale-segment",
                state.boundaryUtcMs,
            )
        }
        if (ordinal > state.segmentOrdinal) {
            val videoState = videoStates[frame.subType]
            // Video may already be on the new ordinal or still one behind if audio arrives first.
            // Either way it must be in a public phase.
            val continuationVideoReady =
                frame.isPlaybackSegmentContinuous &&
                    ordinal == state.segmentOrdinal + 1L &&
                    videoState != null &&
                    (
                        videoState.segmentOrdinal == ordinal ||
                            videoState.segmentOrdinal + 1L == ordinal
                        ) &&
                    (
                        videoState.phase == VideoPhase.STEADY ||
                            videoState.phase == VideoPhase.WAIT_PUBLIC_RENDER
                        )
            state.segmentOrdinal = ordinal
            state.boundaryUtcMs = state.acceptedWatermarkUtcMs
            // If video is not ready, audio waits until video has rendered through this ordinal.
            state.waitingForVideoSegmentOrdinal = if (continuationVideoReady) -1L else ordinal
        }

        // For example, with boundary 10_000, audio at 9_990 is dropped as overlap and audio at
        // 10_020 is accepted. With no positive boundary, any positive UTC is accepted.
        if (utc > 0L && (state.boundaryUtcMs <= 0L || utc > state.boundaryUtcMs)) {
            advanceAcceptedWatermark(state, utc)
            // Audio with no video state for its stream index counts as not ready, so it stays
            // buffered while waiting.
            val videoReady = videoStates[frame.subType]?.let {
                it.renderedThroughSegmentOrdinal >= state.waitingForVideoSegmentOrdinal
            } ?: false
            if (state.waitingForVideoSegmentOrdinal >= 0L && !videoReady) {
                return AudioDecision(
                    AudioRoute.BUFFER,
                    "wait-public-video-render",
                    state.boundaryUtcMs,
                )
            }
            // Once video is ready, the wait is cleared here, so shouldRenderAudio no longer blocks
            // on this stream.
            state.waitingForVideoSegmentOrdinal = -1L
            return AudioDecision(AudioRoute.PUBLIC, "video-ready", state.boundaryUtcMs)
        }

        return AudioDecision(AudioRoute.DROP, "overlap-audio", state.boundaryUtcMs)
    }

    private fun isCurrentGeneration(frame: AVFrames, generation: Long): Boolean {
        // Both the caller and the frame must carry the planner's current generation.
        return generation == currentGeneration &&
            frame.playbackSegmentGeneration == generation &&
            frame.playbackSegmentOrdinal >= 0L
    }

    private fun advancePublicWatermark(state: VideoState, utc: Long) {
        if (utc > 0L) {
            // maxOf keeps the watermark from moving backward, and non-positive timestamps are
            // ignored.
            state.publicWatermarkUtcMs = maxOf(state.publicWatermarkUtcMs, utc)
        }
    }

    private fun advanceAcceptedWatermark(state: AudioState, utc: Long) {
        if (utc > 0L) {
            state.acceptedWatermarkUtcMs = maxOf(state.acceptedWatermarkUtcMs, utc)
        }
    }

    private fun publicDecision(
        state: VideoState,
        utc: Long,
        reason: String,
    ): VideoDecision {
        val previousBoundary = state.boundaryUtcMs
        // For example, boundary 10_000 and a switch frame at 10_040 give a gap of 40. Without a
        // positive boundary, or if the frame is not later, the gap is -1.
        val publicGapMs = if (previousBoundary > 0L && utc > previousBoundary) {
            utc - previousBoundary
        } else {
            -1L
        }
        advancePublicWatermark(state, utc)
        // Every boundary switch waits for render confirmation before audio of the segment can be
        // released.
        state.phase = VideoPhase.WAIT_PUBLIC_RENDER
        return VideoDecision(
            VideoRoute.PUBLIC,
            reason,
            boundaryUtcMs = state.boundaryUtcMs,
            publicGapMs = publicGapMs,
        )
    }

    private fun internalDecision(state: VideoState, reason: String): VideoDecision {
        return VideoDecision(
            VideoRoute.INTERNAL,
            reason,
            boundaryUtcMs = state.boundaryUtcMs,
        )
    }

    private fun dropDecision(state: VideoState, reason: String): VideoDecision {
        return VideoDecision(
            VideoRoute.DROP,
            reason,
            boundaryUtcMs = state.boundaryUtcMs,
        )
    }

    private fun isPrerollLimitReached(state: VideoState, utc: Long): Boolean {
        // Both tests are strict. With the defaults, preroll ends on the 601st frame of the segment
        // or once a frame lies more than 20_000 ms from the first one, in either direction.
        if (state.prerollFrames > maxPrerollFrames) return true
        return state.prerollFirstUtcMs > 0L &&
            utc > 0L &&
            abs(utc - state.prerollFirstUtcMs) > prerollToleranceMs
    }
}
