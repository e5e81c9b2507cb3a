/*
 * Gathers timestamps from the video and audio frames of a cloud download and, when the file is
 * finalized, chooses how it may be kept. The receive callbacks inspect frames before they are
 * written, onVideoWritten compares each source timestamp with the muxer PTS, and all of them share
 * fields under the instance lock. finish takes a verdict from decision, then rewrites the file,
 * validates it as partial, or rejects it. It then asks decision again and reports success and sets
 * exportDetails only if the verdict is unchanged.
 */
package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.media.render.RecordingFileFinalizer
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.io.File

internal class CloudDownloadTimeline(
    private val session: CloudDownloadTimelineSession,
    private val validatePartial: (File, CloudDownloadPartialPlan) -> Long = CloudDownloadPartialFileValidator::validate,
    private val rewrite: (File, CloudDownloadTimelinePlan) -> Unit = CloudDownloadMp4Finalizer::rewrite
) : RecordingFileFinalizer {
    private var firstVideoPts: Long? = null
    private var lastVideoPts = 0L
    /**
     * Gap from the event start to the first written frame's UTC, clamped at zero, and zero when
     * that UTC is not positive.
     */
    private var headHoldMs = 0L
    private var discontinuous = false
    /**
     * Replaced by every received audio frame, so it holds the latest audio UTC; null means no
     * audio arrived.
     */
    private var audioStartUtc: Long? = null
    private var firstVideoUtc: Long? = null
    private var lastVideoUtc = -1L
    private var lastVideoTimestamp: Long? = null
    /**
     * Timestamp of the first key frame seen before any write; Partial requires it to equal
     * firstVideoPts.
     */
    private var firstKeyFramePts: Long? = null
    private var irregularFrameGap = false

    @Volatile
    var exportDetails: CloudDownloadExportDetails? = null
        private set
    private var timelapse = session.timelapse

    internal sealed class Decision {
        object Timelapse : Decision()
        data class Reject(val reason: String) : Decision()
        data class Normalize(val plan: CloudDownloadTimelinePlan) : Decision()
        data class Partial(val plan: CloudDownloadPartialPlan) : Decision()
    }

    @Synchronized
    internal fun decision(): Decision {
        if (timelapse) return Decision.Timelapse
        if (!session.completed || session.failed) return Decision.Reject("incomplete-download")
        // The size limit keeps the later multiplications into microseconds from overflowing.
        if (session.startMs <= 0L || session.endMs <= session.startMs || session.endMs - session.startMs > Long.MAX_VALUE / 1000L) {
            return Decision.Reject("invalid-event-window")
        }
        val firstPts = firstVideoPts ?: return Decision.Reject("no-video")
        if (discontinuous) return Decision.Reject("discontinuous-source-pts")
        val requestedMs = session.endMs - session.startMs
        val videoMs = lastVideoPts - firstPts
        // Example: window 10_000..40_000 gives 30_000 ms. Video 0..29_400 is 29_400 ms, and with a
        // 300 ms head hold that leaves 300 ms, inside the one-second tolerance, so the result is
        // Normalize with 30_000_000 and 300_000 µs.
        if (headHoldMs <= MAX_EDGE_ADJUSTMENT_MS && videoMs >= 0L &&
            requestedMs - videoMs - headHoldMs in -MAX_EDGE_ADJUSTMENT_MS..MAX_EDGE_ADJUSTMENT_MS) {
            // Even within tolerance, any missing slot must pass the session's coverage checks.
            session.missingCoverageFailure(lastVideoUtc, audioStartUtc)?.let { return Decision.Reject(it) }
            return Decision.Normalize(CloudDownloadTimelinePlan(requestedMs * 1000L, headHoldMs * 1000L, session.hasMissingSlots() && audioStartUtc != null))
        }
        val firstUtc = firstVideoUtc
        // Partial needs video shorter than the window and a first received frame starting within
        // one second after the event start. It also needs regular gaps before the first write, a
        // start on the first received key frame, and every requested slot downloaded.
        if (headHoldMs >= requestedMs || videoMs <= 0L || requestedMs - videoMs - headHoldMs <= 0L || firstUtc == null || firstUtc <= 0L ||
            firstUtc - session.startMs !in 0..MAX_EDGE_ADJUSTMENT_MS || irregularFrameGap || firstKeyFramePts != firstPts ||
            !session.allRequestedSlotsDownloaded()) return Decision.Reject("edge-adjustment-too-large")
        return Decision.Partial(CloudDownloadPartialPlan(videoMs * 1000L, headHoldMs, (requestedMs - headHoldMs) * 1000L, audioStartUtc != null))
    }

    override fun finish(file: File): Boolean = when (val result = decision()) {
        Decision.Timelapse -> {
            TGLog.i(TAG, "[skip] timelapse retains its media timeline")
            (!session.failed).also { succeeded -> if (succeeded) exportDetails = CloudDownloadExportDetails(false, null) }
        }
        is Decision.Partial -> {
            val actualDurationMs = validatePartial(file, result.plan)
            // Re-running decision ensures that frames or session changes during validation did not
            // alter the verdict.
            val saved = decision() == result
            if (saved) exportDetails = CloudDownloadExportDetails(true, actualDurationMs, result.plan.missingHeadMs)
            TGLog.i(TAG, "[partial] saved=$saved actualDurationMs=$actualDurationMs missingHeadMs=${result.plan.missingHeadMs} ${session.diagnostics()}")
            saved
        }
        is Decision.Reject -> {
            TGLog.e(TAG, "[reject] reason=${result.reason} ${session.diagnostics()} firstPts=$firstVideoPts lastPts=$lastVideoPts videoUtc=$lastVideoUtc audioUtc=$audioStartUtc")
            false
        }
        is Decision.Normalize -> {
            rewrite(file, result.plan)
            val success = decision() == result
            if (success) exportDetails = CloudDownloadExportDetails(false, result.plan.durationUs / 1000L)
            TGLog.i(TAG, "[complete] success=$success durationUs=${result.plan.durationUs} headHoldUs=${result.plan.headHoldUs} ${session.diagnostics()}")
            success
        }
    }

    @Synchronized
    fun onVideoReceived(source: AVFrames) {
        // Only frames received before the first write are inspected.
        if (firstVideoPts != null) return
        timelapse = timelapse || source.isTimelapse || source.timelapseSpeed > 1
        if (lastVideoTimestamp == null) firstVideoUtc = source.starterUtcTimestamp
        // Steps outside 1..500 ms, including repeats and backward jumps, mark the start as
        // irregular.
        lastVideoTimestamp?.let { previous -> if (source.timestamp - previous !in 1L..MAX_VIDEO_GAP_MS) irregularFrameGap = true }
        lastVideoTimestamp = source.timestamp
        if (source.isKeyFrame && firstKeyFramePts == null) firstKeyFramePts = source.timestamp
    }

    @Synchronized
    override fun onVideoWritten(source: AVFrames, ffmpegPts: Long) {
        timelapse = timelapse || source.isTimelapse || source.timelapseSpeed > 1
        if (firstVideoPts == null) {
            firstVideoPts = source.timestamp
            headHoldMs = source.starterUtcTimestamp.takeIf { it > 0L }?.minus(session.startMs)?.coerceAtLeast(0L) ?: 0L
        } else if (source.timestamp - lastVideoPts !in 1L..MAX_VIDEO_GAP_MS) {
            discontinuous = true
        }
        // A muxer PTS that differs from the source timestamp also counts as discontinuous.
        if (source.timestamp != ffmpegPts) discontinuous = true
        lastVideoPts = source.timestamp
        lastVideoUtc = source.starterUtcTimestamp
    }

    @Synchronized
    fun onAudioReceived(source: AVFrames) {
        audioStartUtc = source.starterUtcTimestamp
    }

    override fun onAudioWritten(frames: AVFrames) = super.onAudioWritten(frames)

    companion object {
        private const val TAG = "CloudDownloadTimeline"
        const val MAX_EDGE_ADJUSTMENT_MS = 1000L
        /** Largest step between consecutive source PTS that still counts as continuous. */
        private const val MAX_VIDEO_GAP_MS = 500L
    }
}
