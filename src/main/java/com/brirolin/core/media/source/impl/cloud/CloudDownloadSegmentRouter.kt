/*
 * Classifies cloud-download frames as PASS, DUPLICATE_PREFIX or STALE, keeping separate state for
 * each track, keyed by media kind and subType. reset sets the accepted generation and drops all
 * track state, so it must run before route sees frames of a new generation. When a track's segment
 * ordinal advances, the previous segment's packet identities become the lookup. Leading frames of
 * the new segment that repeat them are reported as a duplicated prefix.
 */
package com.brirolin.core.media.source.impl.cloud

import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudVideoRandomAccessFrameDetector
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlin.math.abs

internal class CloudDownloadSegmentRouter(
    private val capacity: Int = 512,
) {
    enum class Decision {
        PASS,
        DUPLICATE_PREFIX,
        STALE,
    }

    private class TrackState {
        var currentOrdinal: Long = -1L
        /**
         * Stays true only while every frame of the current segment has matched the previous
         * segment.
         */
        var confirmed: Boolean = false
        var lookup: Map<PacketIdentity, Long> = emptyMap()
        val recent: LinkedHashMap<PacketIdentity, Long> = LinkedHashMap()
    }

    private data class TrackKey(val video: Boolean, val channel: Int)

    private data class PacketIdentity(
        val timestamp: Long,
        val codec: Int,
        val flags: Int,
        val size: Int,
        val hash0: Long,
        val hash1: Long,
        val hash2: Long,
        val hash3: Long,
    )

    private var generation: Long = -1L
    private val trackStates = mutableMapOf<TrackKey, TrackState>()
    private val digest = MessageDigest.getInstance("SHA-256")

    init {
        require(capacity > 0)
    }

    @Synchronized
    fun reset(generation: Long) {
        this.generation = generation
        trackStates.clear()
    }

    @Synchronized
    fun route(frame: AVFrames, frameGeneration: Long, isVideo: Boolean): Decision {
        val ordinal = frame.playbackSegmentOrdinal
        // Frames without an ordinal bypass deduplication and leave track state untouched.
        if (ordinal < 0L) return Decision.PASS
        // Frames from any generation other than the current one are stale.
        if (frameGeneration != generation || frame.playbackSegmentGeneration != frameGeneration) {
            return Decision.STALE
        }
        val key = TrackKey(isVideo, frame.subType)
        // Timelapse streams are not deduplicated; their track state is dropped.
        if (frame.isTimelapse || frame.timelapseSpeed > 1) {
            trackStates.remove(key)
            return Decision.PASS
        }
        if (isVideo && !CloudVideoRandomAccessFrameDetector.isSupportedCodec(frame.mediaCodec)) {
            return Decision.PASS
        }

        val state = trackStates.getOrPut(key) { TrackState() }
        if (ordinal < state.currentOrdinal) return Decision.STALE
        // Moving from segment 3 to 4 makes segment 3's identities the lookup; moving from -1
        // leaves confirmed false, so a track's first segment never reports duplicates.
        if (ordinal > state.currentOrdinal) {
            state.lookup = state.recent.toMap()
            state.recent.clear()
            state.confirmed = state.currentOrdinal >= 0L
            state.currentOrdinal = ordinal
        }

        val payload = frame.data
        // An empty payload cannot be identified, so it ends any duplicated prefix.
        if (payload == null || payload.isEmpty()) {
            state.confirmed = false
            return Decision.PASS
        }
        // digest() also resets the digest, and the four getLong reads consume the 32-byte hash in
        // order.
        val sha = ByteBuffer.wrap(digest.digest(payload))
        val identity = PacketIdentity(
            timestamp = frame.timestamp,
            codec = frame.mediaCodec,
            flags = frame.flags,
            size = payload.size,
            hash0 = sha.long,
            hash1 = sha.long,
            hash2 = sha.long,
            hash3 = sha.long,
        )
        val previousStarter = state.lookup[identity]
        val currentStarter = frame.starterUtcTimestamp
        // Starters must agree within 1000, e.g. 5000 and 5800 match but 5000 and 6200 do not; a
        // non-positive starter skips the check.
        val isDuplicatePrefix = state.confirmed &&
            previousStarter != null &&
            (previousStarter <= 0L || currentStarter <= 0L || abs(currentStarter - previousStarter) <= 1000L)
        if (!isDuplicatePrefix) {
            // The first mismatch ends the duplicated prefix for this segment.
            state.confirmed = false
        }
        state.recent[identity] = currentStarter
        // Insertion order makes the first entry the oldest, and re-putting an existing key keeps
        // its position.
        if (state.recent.size > capacity) {
            val iterator = state.recent.entries.iterator()
            iterator.next()
            iterator.remove()
        }
        return if (isDuplicatePrefix) Decision.DUPLICATE_PREFIX else Decision.PASS
    }
}
