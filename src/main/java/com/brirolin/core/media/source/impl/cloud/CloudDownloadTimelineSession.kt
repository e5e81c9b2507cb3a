/*
 * Tracks which five-second UTC slots of a download window succeeded, were missing with a 404, or
 * failed, and answers the timeline's coverage queries. Callers report each slot result, and all
 * reads and writes of the slot sets go through the instance lock.
 */
package com.brirolin.core.media.source.impl.cloud

internal class CloudDownloadTimelineSession(
    val startMs: Long,
    val endMs: Long,
    val timelapse: Boolean,
    val timeBasedFiles: Boolean = true
) {
    @Volatile
    var completed = false

    @Volatile
    var failed = false
    private val missingSlots = linkedSetOf<Long>()
    private val downloadedSlots = linkedSetOf<Long>()
    private var lastSuccessfulSlot = Long.MIN_VALUE

    @Synchronized
    fun onDownloadSuccess(starterUtc: Long) {
        lastSuccessfulSlot = maxOf(lastSuccessfulSlot, starterUtc)
        missingSlots.remove(starterUtc)
        if (starterUtc > 0L && starterUtc % SLOT_MS == 0L) downloadedSlots.add(starterUtc)
    }

    @Synchronized
    fun onDownloadError(starterUtc: Long, status: Int) {
        // Any error other than a 404 on a positive, aligned slot of a time-based download fails
        // the whole session.
        if (status != 404 || !timeBasedFiles || starterUtc <= 0L ||
            starterUtc % SLOT_MS != 0L) {
            failed = true
            return
        }
        // Slots before the one containing startMs are ignored.
        if (starterUtc >= startMs / SLOT_MS * SLOT_MS) {
            missingSlots.add(starterUtc)
        }
    }

    @Synchronized
    fun allRequestedSlotsDownloaded(): Boolean {
        if (!timeBasedFiles || startMs <= 0L || endMs <= startMs || missingSlots.isNotEmpty()) return false
        val firstSlot = startMs / SLOT_MS * SLOT_MS
        // Example: start 12_000 and end 23_000 give slots 10_000, 15_000 and 20_000, so three must
        // be downloaded.
        val lastSlot = (endMs - 1L) / SLOT_MS * SLOT_MS
        val expected = (lastSlot - firstSlot) / SLOT_MS + 1L
        return downloadedSlots.count { it in firstSlot..lastSlot }.toLong() == expected
    }

    @Synchronized
    fun diagnostics(): String = "completed=$completed failed=$failed missingSlots=${missingSlots.sorted()} lastSuccessfulSlot=$lastSuccessfulSlot"

    @Synchronized fun hasMissingSlots() = missingSlots.isNotEmpty()

    @Synchronized
    fun missingCoverageFailure(lastVideoUtc: Long, audioStartUtc: Long?): String? {
        if (missingSlots.isEmpty()) return null
        val tailSlot = (endMs - 1L) / SLOT_MS * SLOT_MS
        // Only a single missing slot that is the final one is tolerated.
        if (missingSlots.size != 1 || missingSlots.single() != tailSlot) return "missing-interior-segment"
        if (lastSuccessfulSlot != tailSlot - SLOT_MS) return "missing-tail-predecessor"
        // The last video frame, and any audio, must start no later than endMs and within one
        // second of it.
        if (lastVideoUtc <= 0L || lastVideoUtc > endMs || endMs - lastVideoUtc > MAX_TAIL_TOLERANCE_MS) return "missing-tail-video-coverage"
        if (audioStartUtc != null && (audioStartUtc <= 0L || audioStartUtc > endMs || endMs - audioStartUtc > MAX_TAIL_TOLERANCE_MS)) return "missing-tail-audio-coverage"
        return null
    }

    private companion object {
        const val SLOT_MS = 5_000L
        const val MAX_TAIL_TOLERANCE_MS = 1_000L
    }
}
