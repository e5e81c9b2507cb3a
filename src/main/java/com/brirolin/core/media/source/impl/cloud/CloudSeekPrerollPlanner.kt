/*
 * Routes each channel's video frames around a seek target, with channels keyed by frame subType
 * and each running its own phase machine. A frame's UTC is derived from its starter UTC plus its
 * timestamp offset from the first frame seen with that starter. Before the target, frames are
 * collected from the most recent keyframe. The first non-keyframe at or after the target releases
 * that collection as INTERNAL output and moves the channel to EXACT, while a keyframe hands the
 * channel to PUBLIC. Audio gating then uses the EXACT anchor. All public entry points share one
 * lock, so channel state and the target flags change atomically.
 */
package com.brirolin.core.media.source.impl.cloud

import com.tg.data.http.entity.AVFrames

/**
 * Plans per-channel routing of video frames for a cloud seek.
 *
 * The target frame often cannot be decoded on its own.  Frames before the
 * target are buffered from the latest keyframe, so that GOP can be routed as
 * preroll once the target is reached.  When no such keyframe was seen, or a
 * buffer limit is hit, the channel falls back.
 */
internal class CloudSeekPrerollPlanner(
    val targetUtcMs: Long,
    val generation: Long,
    private val maxGapMs: Long = DEFAULT_MAX_BUFFERED_DURATION_MS,
    private val maxBufferedBytes: Long = DEFAULT_MAX_BUFFERED_BYTES,
    private val maxBufferedFrames: Int = DEFAULT_MAX_BUFFERED_FRAMES,
) {
    /**
     * LEGACY is returned in PUBLIC and for pre-target frames, INTERNAL carries frames to emit,
     * HANDOFF_PUBLIC marks the switch to PUBLIC, and FALLBACK comes with a reason.
     */
    enum class Route {
        LEGACY,
        INTERNAL,
        HANDOFF_PUBLIC,
        FALLBACK,
    }

    /**
     * frames is filled only for INTERNAL, and reason is set only for FALLBACK.
     */
    data class VideoDecision(
        val route: Route,
        val frames: List<RoutedVideoFrame> = emptyList(),
        val reason: String? = null,
    )

    data class RoutedVideoFrame(
        val frame: AVFrames,
        val frameUtcMs: Long,
        val preroll: Boolean,
    )

    /**
     * SEARCH moves to EXACT or PUBLIC. EXACT moves to PUBLIC on a keyframe. Any phase except
     * PUBLIC can drop to FALLBACK, which returns to SEARCH only on a pre-target keyframe.
     */
    private enum class ChannelPhase {
        SEARCH,
        EXACT,
        PUBLIC,
        FALLBACK,
    }

    /**
     * Long.MIN_VALUE and -1 mean unset. The first-observed pair anchors UTC derivation, and the
     * exact-reference pair anchors audio estimation.
     */
    private data class ChannelState(
        var phase: ChannelPhase = ChannelPhase.SEARCH,
        var firstObservedTimestamp: Long = Long.MIN_VALUE,
        var firstObservedStarterUtcMs: Long = -1L,
        val bufferedGop: MutableList<BufferedVideoFrame> = mutableListOf(),
        var bufferedBytes: Long = 0L,
        var exactReferenceTimestamp: Long = Long.MIN_VALUE,
        var exactReferenceUtcMs: Long = -1L,
    )

    private data class BufferedVideoFrame(
        val frame: AVFrames,
        val frameUtcMs: Long,
    )

    private val lock = Any()
    /**
     * Entries are created on a channel's first video frame and never removed.
     */
    private val channelStates = hashMapOf<Int, ChannelState>()

    /**
     * Both flags only ever become true. targetArmed is set once any channel reaches EXACT.
     */
    private var targetArmed = false
    private var targetRendered = false

    val isAwaitingTargetRender: Boolean
        get() = synchronized(lock) {
            targetArmed && !targetRendered
        }

    fun markTargetRendered(renderedUtcMs: Long) {
        synchronized(lock) {
            // Renders before arming, or earlier than the target, are ignored. For example, with
            // target 10_000, a render at 9_990 leaves the flag false.
            if (targetArmed && renderedUtcMs >= targetUtcMs) {
                targetRendered = true
            }
        }
    }

    fun onVideoFrame(frame: AVFrames): VideoDecision = synchronized(lock) {
        val state = channelStates.getOrPut(frame.subType) { ChannelState() }
        val utcMs = resolveUtcMs(state, frame)
        // A missing starter UTC yields -1 and discards any partial GOP.
        if (utcMs <= 0L) {
            resetToFallback(state)
            return@synchronized VideoDecision(Route.FALLBACK, reason = "invalid-utc")
        }

        when (state.phase) {
            ChannelPhase.PUBLIC -> {
                return@synchronized VideoDecision(Route.LEGACY)
            }
            ChannelPhase.EXACT -> {
                if (frame.isKeyFrame) {
                    state.phase = ChannelPhase.PUBLIC
                    resetBuffer(state)
                    return@synchronized VideoDecision(Route.HANDOFF_PUBLIC)
                }
                if (utcMs < targetUtcMs) {
                    // UTC went back before the target while routing exactly.
                    resetToFallback(state)
                    return@synchronized VideoDecision(Route.FALLBACK, reason = "utc-regressed")
                }
                return@synchronized VideoDecision(
                    Route.INTERNAL,
                    listOf(RoutedVideoFrame(frame, utcMs, preroll = false)),
                )
            }
            ChannelPhase.FALLBACK -> {
                // Fallback stays until a keyframe before the target re-arms the search.
                if (frame.isKeyFrame && utcMs < targetUtcMs) {
                    state.phase = ChannelPhase.SEARCH
                    resetBuffer(state)
                } else {
                    return@synchronized VideoDecision(Route.FALLBACK, reason = "channel-fallback")
                }
            }
            ChannelPhase.SEARCH -> Unit
        }

        // Pre-target frames still go to legacy output; collecting them only prepares a preroll.
        if (utcMs < targetUtcMs) {
            if (frame.isKeyFrame) {
                // A keyframe begins a fresh candidate GOP.
                resetBuffer(state)
            }
            // Non-keyframes are kept only once a keyframe has anchored a GOP, since without one
            // they could not be decoded.
            if (frame.isKeyFrame || state.bufferedGop.isNotEmpty()) {
                if (!bufferFrame(state, frame, utcMs)) {
                    resetToFallback(state)
                    return@synchronized VideoDecision(Route.FALLBACK, reason = "buffer-limit")
                }
            }
            return@synchronized VideoDecision(Route.LEGACY)
        }

        if (frame.isKeyFrame) {
            // A keyframe at or after the target hands the channel over to public output.
            state.phase = ChannelPhase.PUBLIC
            resetBuffer(state)
            return@synchronized VideoDecision(Route.HANDOFF_PUBLIC)
        }

        if (state.bufferedGop.isEmpty()) {
            // A non-keyframe at or after the target without a buffered keyframe
            // before it has no known GOP anchor; fall back.
            resetToFallback(state)
            return@synchronized VideoDecision(Route.FALLBACK, reason = "no-previous-keyframe")
        }
        if (!bufferFrame(state, frame, utcMs)) {
            resetToFallback(state)
            return@synchronized VideoDecision(Route.FALLBACK, reason = "buffer-limit")
        }

        // With target T, a keyframe at T-400, a frame at T-200 and the triggering frame at T+40
        // give preroll flags true, true, false.
        val routed = state.bufferedGop.map {
            RoutedVideoFrame(it.frame, it.frameUtcMs, preroll = it.frameUtcMs < targetUtcMs)
        }
        state.phase = ChannelPhase.EXACT
        // Arming here lets markTargetRendered count only renders made after exact routing began.
        targetArmed = true
        state.exactReferenceTimestamp = frame.timestamp
        state.exactReferenceUtcMs = utcMs
        resetBuffer(state)
        VideoDecision(Route.INTERNAL, routed)
    }

    fun shouldRouteInternalAudio(frame: AVFrames): Boolean = synchronized(lock) {
        val state = channelStates[frame.subType]
        if (state?.phase != ChannelPhase.EXACT ||
            state.exactReferenceTimestamp == Long.MIN_VALUE ||
            state.exactReferenceUtcMs <= 0L
        ) {
            return@synchronized false
        }
        // The audio timestamp is mapped onto UTC through the EXACT anchor. With anchor ts 5000 at
        // T+40, audio ts 4980 gives T+20 and is routed, while ts 4950 gives T-10 and is not.
        val estimatedUtcMs = state.exactReferenceUtcMs +
            frame.timestamp - state.exactReferenceTimestamp
        estimatedUtcMs >= targetUtcMs
    }

    private fun resolveUtcMs(state: ChannelState, frame: AVFrames): Long {
        val starterUtcMs = frame.starterUtcTimestamp
        if (starterUtcMs <= 0L) return -1L
        if (
            state.firstObservedTimestamp == Long.MIN_VALUE ||
            state.firstObservedStarterUtcMs != starterUtcMs
        ) {
            state.firstObservedTimestamp = frame.timestamp
            state.firstObservedStarterUtcMs = starterUtcMs
        }
        // With starter S and first timestamp 1000, a frame at ts 1040 resolves to S+40. A new
        // starter value re-anchors on the frame that carries it.
        return starterUtcMs + frame.timestamp - state.firstObservedTimestamp
    }

    private fun bufferFrame(
        state: ChannelState,
        frame: AVFrames,
        utcMs: Long,
    ): Boolean {
        // A frame with null data adds no bytes.
        val nextBytes = state.bufferedBytes + (frame.data?.size ?: 0).toLong()
        val oldestUtcMs = state.bufferedGop.firstOrNull()?.frameUtcMs ?: utcMs
        // The span is measured from the oldest buffered frame. Clamping keeps a UTC regression
        // from producing a negative gap.
        val gapMs = (utcMs - oldestUtcMs).coerceAtLeast(0L)
        // Limits are checked before appending, so a stored GOP never exceeds any of them.
        // Exceeding one leaves the buffer untouched and lets the caller fall back.
        if (
            state.bufferedGop.size + 1 > maxBufferedFrames ||
            nextBytes > maxBufferedBytes ||
            gapMs > maxGapMs
        ) {
            return false
        }

        state.bufferedGop += BufferedVideoFrame(frame, utcMs)
        state.bufferedBytes = nextBytes
        return true
    }

    private fun resetBuffer(state: ChannelState) {
        state.bufferedGop.clear()
        state.bufferedBytes = 0L
    }

    private fun resetToFallback(state: ChannelState) {
        state.phase = ChannelPhase.FALLBACK
        // Clearing the anchor makes shouldRouteInternalAudio return false until the channel
        // reaches EXACT again.
        state.exactReferenceTimestamp = Long.MIN_VALUE
        state.exactReferenceUtcMs = -1L
        resetBuffer(state)
    }

    companion object {
        /**
         * The defaults are 8 MiB, 2000 frames and 90 seconds of buffered span per channel.
         */
        const val DEFAULT_MAX_BUFFERED_BYTES = 8L * 1024 * 1024
        const val DEFAULT_MAX_BUFFERED_FRAMES = 2_000
        const val DEFAULT_MAX_BUFFERED_DURATION_MS = 90_000L
    }
}
