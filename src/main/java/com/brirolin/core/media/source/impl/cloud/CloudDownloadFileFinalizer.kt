/*
 * Decides, when the recording file is closed, whether a cloud download export is accepted, and
 * publishes its details. Callers report each written video and audio frame, which builds up the
 * gap count, the missing head and the start timestamps under this object's lock. finish then reads
 * the file's duration, may hold the last frame to fill a short tail, and classifies the export as
 * partial or full in exportDetails, a volatile field other threads can read.
 */
package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.media.render.RecordingFileFinalizer
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.io.File

internal class CloudDownloadFileFinalizer(
    private val session: CloudDownloadTimelineSession,
    private val extendTail: (
        File,
        Long,
        Boolean,
    ) -> Long = CloudDownloadMp4Finalizer::extendVideoTail,
    private val inspect: (File, Boolean) -> Long = CloudDownloadFileValidator::durationMs,
) : RecordingFileFinalizer {
    private var gapCount = 0
    private var missingHeadMs = 0L
    private var firstVideoUtc: Long? = null
    private var lastVideoUtc: Long? = null
    private var videoStartUtc: Long = -1L
    private var audioStartUtc: Long? = null
    private var hasAudio = false
    /**
     * Starts from the session flag and stays true once any written video frame reports timelapse
     * or a speed above 1.
     */
    private var timelapse = session.timelapse

    @Volatile
    var exportDetails: CloudDownloadExportDetails? = null
        private set

    override fun finish(file: File): Boolean {
        // Without a completed, non-failed session and at least one written video frame, there is
        // nothing valid to save.
        if (!session.completed || session.failed || firstVideoUtc == null) {
            TGLog.e(TAG, "[reject] no completed download/video ${session.diagnostics()}")
            return false
        }
        val sourceDurationMs = inspect(file, hasAudio)
        // Session state is checked again after each slow file step, so a failure reported
        // meanwhile still rejects the file.
        if (!session.completed || session.failed) return false
        val requestedDurationMs = session.endMs - session.startMs
        // A short tail shortfall (up to one second) is padded by holding the last video frame.
        val actualDurationMs = if (timelapse || missingHeadMs != 0L) {
            sourceDurationMs
        } else {
            // Example: 60_000 ms requested and 59_400 ms in the file gives gapMs 600, which is
            // padded; a 1_500 ms gap, or a file longer than requested, is left as it is.
            val gapMs = requestedDurationMs - sourceDurationMs
            if (gapMs in 1..1000 && session.missingCoverageFailure(videoStartUtc, audioStartUtc) == null) {
                try {
                    // The returned length becomes actualDurationMs; if extension throws, the
                    // unpadded source duration is kept.
                    extendTail(file, requestedDurationMs, hasAudio)
                } catch (exception: Exception) {
                    TGLog.w(
                        TAG,
                        "[tail-hold-skipped] sourceDurationMs=$sourceDurationMs " +
                            "targetMs=$requestedDurationMs reason=${exception.message}",
                    )
                    sourceDurationMs
                }
            } else {
                sourceDurationMs
            }
        }
        if (!session.completed || session.failed) return false
        val coverageFailure = session.missingCoverageFailure(videoStartUtc, audioStartUtc)
        // For non-timelapse exports the tail test uses sourceDurationMs, not the padded length, so
        // a shortfall of over a second counts as partial regardless of padding.
        val partial = coverageFailure != null || (!timelapse && (
            gapCount > 0 ||
                missingHeadMs > 1000 ||
                sourceDurationMs + 1000 < requestedDurationMs
        ))
        exportDetails = CloudDownloadExportDetails(partial, actualDurationMs, missingHeadMs)
        TGLog.i(
            TAG,
            "[saved-file] actualDurationMs=$actualDurationMs partial=$partial gaps=$gapCount " +
                "sourceDurationMs=$sourceDurationMs tailHoldMs=${actualDurationMs - sourceDurationMs} " +
                "missingHeadMs=$missingHeadMs coverageWarning=$coverageFailure " +
                "videoUtc=$videoStartUtc audioUtc=$audioStartUtc ${session.diagnostics()}",
        )
        return true
    }

    override fun onAudioWritten(source: AVFrames) = synchronized(this) {
        hasAudio = true
        audioStartUtc = source.starterUtcTimestamp
    }

    override fun onVideoWritten(source: AVFrames, timestampMs: Long) = synchronized(this) {
        timelapse = timelapse || source.isTimelapse() || source.timelapseSpeed > 1
        if (firstVideoUtc == null) {
            firstVideoUtc = timestampMs
            val starterTimestamp = source.starterUtcTimestamp
            if (starterTimestamp > 0L) {
                // Example: starter 10_500 and session start 10_000 give 500 ms missing; an earlier
                // starter clamps to 0, and a starter of 0 or less leaves the value at 0.
                missingHeadMs = (starterTimestamp - session.startMs).coerceAtLeast(0L)
            }
        }
        val previous = lastVideoUtc
        // Each pair of consecutive video timestamps more than 500 ms apart counts as one gap.
        if (previous != null && timestampMs - previous > 500L) gapCount++
        lastVideoUtc = timestampMs
        // Unlike firstVideoUtc, this field tracks the starter timestamp of the latest frame.
        videoStartUtc = source.starterUtcTimestamp
    }

    private companion object {
        const val TAG = "CloudDownloadFileFinalizer"
    }
}
