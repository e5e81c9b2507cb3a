package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.manage.DeviceTimezone
import com.brirolin.core.media.source.MediaSource
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "_MediaSource_Cloud_"

open class CloudStorageMediaSource(
    context: Context,
    deviceId: String,
    channels: List<Int>,
    timeZone: TimeZone?
) : MediaSource(context, deviceId, channels, timeZone) {

    private val fileNameByTime = ConcurrentHashMap<Long, String>()
    private var fileModeFiles: MutableList<String>? = null

    companion object {
        private const val MILLIS_PER_SECOND = 1_000L
        private const val END_TOLERANCE_MS = 5_000L
        private const val DEFAULT_PREFETCH_DELAY_MS = 500L
        private const val DEFAULT_RETRY_DELAY_MS = 500L
    }

    private var deferredTask: Long = -1L

    @Volatile
    private var failedSeekUtc: Long? = null

    private var requestedSeekTime: Long = 0L

    @Volatile
    private var endReached: Boolean = false

    @Volatile
    private var isPaused: Boolean = false

    private var seekPrerollPlanner: CloudSeekPrerollPlanner? = null

    private val seekGate = CloudPlaybackSeekGate()

    private val seekRecoveryPolicy = CloudPlaybackSeekRecoveryPolicy()

    private val endBoundaryGate = CloudPlaybackEndBoundaryGate()

    private val decodeBacklog = CloudPlaybackDecodeBacklog()

    private val lock = Any()

    private val fileSourceEnabled: Boolean = true

    private val mainHandler = Handler(Looper.getMainLooper())

    private val observerHandler = Handler(Looper.getMainLooper())

    private var dataSource: DataSource? = null

    private var pendingRecovery: MissingSegmentRecovery? = null

    @Volatile
    private var downloadActive: Boolean = false

    private var firstFrameSeen: Boolean = false

    private var isStarted: Boolean = false

    private var isFinished: Boolean = false

    @Volatile
    private var currentDownloadTime: Long = 0L

    private var defaultStartMs: Long = 0L

    private var pendingSeekUtc: Long = 0L

    private var currentPlaybackTime: Long = 0L

    private var lastDataTime: Long = 0L

    private var trimWindowMs: Long = 0L

    private var audioTrimDropped: Boolean = false

    private var timeZone = TimeZone.getDefault()

    // Seconds reserved before the seek target when aligning to a segment
    private var reservedSeconds: Int = 0

    /**
     * Returns true when the audio frame lies past the end boundary and is dropped.
     */
    fun shouldDropEndBoundaryAudio(frames: AVFrames): Boolean {
        if (endBoundaryGate.audioDecision(frames.subType, frames.starterUtcTimestamp)
            == CloudPlaybackEndBoundaryGate.AudioDecision.PUBLIC
        ) {
            return false
        }
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][end-boundary][audio-drop] subType=${frames.subType} utc=${frames.starterUtcTimestamp} endExclusive=${dataSource?.endTime}${frames.timestamp}")
        return true
    }

    fun seekLocked(timeMs: Long) {
        val timeText = timeMs.asTime(timeZone)
        ConsoleEvents.enqueue(
            ConsoleEvents.Level.NOTICE,
            deviceId,
            "cloud-file-download-start",
            "$timeText\u81f3${dataSource?.endTime?.asTime(timeZone) ?: ""}"
        )
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] time = $timeMs")
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] time.format = $timeText")
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] tag=${dataSource?.tag} filesCount=${dataSource?.files?.size ?: 0} trimWindowMs=$trimWindowMs")

        val currentSource = dataSource
        if (currentSource == null) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] make sure call \"setCloudIndex()\" first")
            sourceObtainStatusListener?.accept(Ret.error(-1, "make sure you call \"setDataSource()\" first"))
            return
        }
        if (timeMs < (currentSource.startTime ?: 0L) || timeMs >= (currentSource.endTime ?: 0L)) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] time not valid")
            sourceObtainStatusListener?.accept(Ret.error(-1, "time not valid within data source"))
            return
        }

        Statistics.create("client_media_control", "").ext(timeText).enqueue()
        firstReceived = false
        beginPlaybackSeek(timeMs)
        setSeeking(true)
        startSeekPrerollPlannerIfEligible()
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] requestedSeekTimeMs set to $requestedSeekTime")

        val source = dataSource
        val files = source?.files
        if (source?.tag != "timelapse" || files == null || files.isEmpty()) {
            // Align to a 5 second boundary and step back by the reserved seconds
            val seconds = timeMs / MILLIS_PER_SECOND
            val remainder = seconds % 5
            if (reservedSeconds == 0) {
                reservedSeconds = 5
            }
            val fixTime = (seconds - remainder - reservedSeconds) * MILLIS_PER_SECOND
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] fixTime.format = ${fixTime.asTime(timeZone)} (${reservedSeconds}s reserved)")
            seekInternal(fixTime)
            return
        }

        val targetMs = timeMs - reservedSeconds * MILLIS_PER_SECOND
        val spans = files.mapNotNull { findFileSpan(it) }.sortedBy { it.startTimeMs }
        val orderedFiles = if (spans.size == files.size && spans.isNotEmpty()) {
            spans.drop(indexForTime(spans, targetMs)).map { it.fileName }.toMutableList()
        } else {
            files.toMutableList()
        }
        fileModeFiles = orderedFiles
        lastDataTime = 0L
        fileNameByTime.clear()
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] enter-files-mode ${describeQueueState()}")
        if (!enqueueNextFile()) {
            completeSourceTraversal()
        }
    }

    fun seekInternal(taskId: Long) {
        // Show file name in log when the task belongs to a file
        val fileName = fileNameByTime[taskId]
        if (fileName != null) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][seekInternal] files taskId=$taskId file=$fileName ${describeQueueState()}")
        } else {
            TGLog.i(TAG, "[$instanceIdentity][${deviceId}][seekInternal] ${DateUtil.getStrToTime(taskId)}")
        }

        var taskToPost: DownloadTask? = null
        synchronized(lock) {
            if (failedSeekUtc != null || isStarted || endReached || pendingRecovery != null) {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][seekInternal] skip terminal/stopped/pending-missing request=$taskId")
                return@synchronized
            }
            // Drop previously posted tasks
            observerHandler.removeCallbacksAndMessages(null)

            // Mark the download as active
            downloadActive = true
            isFinished = false

            if (isPaused) {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][seekInternal]     PAUSE")
                deferredTask = taskId
                return@synchronized
            } else {
                // Clear deferred task because we're running this one now
                deferredTask = -1L
            }

            taskToPost = DownloadTask(requestTimeOrId = taskId, operationToken = PlaybackOperationToken(currentPlaybackTime, seekGate.generation()))
        }
        taskToPost?.let { task ->
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][seekInternal]     offer to queue")
            observerHandler.post { runDownloadTask(task) }
        }
    }

    internal fun isSeekGateOpen(seekGeneration: Long): Boolean {
        return fileSourceEnabled && seekGate.isActive(seekGeneration)
    }

    /**
     * Records render progress for the current seek generation and schedules a prefetch.
     * Frames hidden before the seek target do not advance progress while a preroll planner exists.
     */
    override fun onVideoFrameReachedRenderTimelineUtc(timestampUtc: Long, playerGeneration: Long) {
        if (timestampUtc <= 0L || !produceEnabled) return
        val shouldForwardProgress = synchronized(lock) {
            if (seekGate.generation() != playerGeneration) {
                false
            } else if (!seekGate.isActive(playerGeneration)) {
                pendingSeekUtc = maxOf(pendingSeekUtc, timestampUtc)
                true
            } else if (requestedSeekTime > 0L && timestampUtc < requestedSeekTime) {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek-preroll][render-hidden] timestamp=${timestampUtc.asTime(timeZone)} target=${requestedSeekTime.asTime(timeZone)}")
                if (seekPrerollPlanner != null) {
                    false
                } else {
                    pendingSeekUtc = maxOf(pendingSeekUtc, timestampUtc)
                    true
                }
            } else {
                pendingSeekUtc = maxOf(pendingSeekUtc, timestampUtc)
                true
            }
        }
        if (shouldForwardProgress) {
            schedulePrefetch("render-progress")
        }
    }

    /**
     * Returns whether the audio frame may pass while seek trimming is active.
     */
    fun allowSeekTrimAudio(frames: AVFrames): Boolean {
        if (!isSeekTrimActive()) {
            return true
        }
        val opened = anyChannelOpened()
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek-trim][audio] ${if (opened) "pass" else "drop"}${frames.timestamp} anyGateOpened=$opened ${describeQueueState()}")
        if (!opened) {
            audioTrimDropped = true
        }
        return opened
    }

    private fun shouldAttemptSeekRecovery(seekGeneration: Long): Boolean {
        synchronized(lock) {
            if (pendingRecovery != null) return false
            return CloudPlaybackPrefetchPolicy.canAttemptSeekRecovery(
                fileSourceEnabled = fileSourceEnabled,
                seekGateActive = seekGate.isActive(seekGeneration),
                seekPrerollActive = seekPrerollPlanner != null,
                renderBlocked = hasActivePlaybackRenderer(),
                hasPendingFrames = decodeBacklog.hasPending(),
            )
        }
    }

    /**
     * Checks the time against the data source range, allowing 10 seconds before its start.
     */
    fun isWithinSeekWindow(timeMs: Long): Boolean {
        val start = (dataSource?.startTime ?: 0L) - 10000L
        val end = dataSource?.endTime ?: 0L
        return start <= timeMs && timeMs < end
    }

    private fun onTimezoneResponse(resp: Resp<DeviceTimezone>) {
        if (resp.success) {
            val data = resp.data
            if (data != null) {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][requireTimezone] success:  $resp")
                val zone = data.format()
                if (zone != null) {
                    timeZone = zone
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][requireTimezone] set as:  $timeZone")
                }
            }
            return
        }
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][requireTimezone] failed: ${resp.code}, ${resp.message}")
    }

    fun describeQueueState(): String {
        val pending = fileModeFiles?.size ?: 0
        val next = fileModeFiles?.firstOrNull()
        return "pending=$pending next=$next taskId=$lastDataTime currentDownloadTime=$currentDownloadTime requestedSeek=$requestedSeekTime"
    }

    private fun clearSeekFlag(playerGeneration: Long) {
        synchronized(lock) {
            if (currentPlaybackTime == playerGeneration) {
                firstFrameSeen = false
            }
        }
    }

    /**
     * Schedules the next prefetch, or fails the seek when the recovery budget is exhausted.
     */
    private fun schedulePrefetch(reason: String) {
        val schedule = synchronized(lock) {
            if (endReached || downloadActive || isPaused || isStarted || firstFrameSeen || pendingRecovery != null || failedSeekUtc != null) {
                return
            }
            val token = PlaybackOperationToken(currentPlaybackTime, seekGate.generation())
            val recoveryEligible = shouldAttemptSeekRecovery(token.seekGeneration)
            val fetchDelayMs = computeFetchDelay() ?: DEFAULT_PREFETCH_DELAY_MS.takeIf { recoveryEligible }
            if (fetchDelayMs != null) {
                firstFrameSeen = true
            }
            PrefetchSchedule(
                token = token,
                delayMs = fetchDelayMs,
                renderCursorUtcMs = pendingSeekUtc.takeIf { it > 0L } ?: defaultStartMs,
                recoveryEligible = recoveryEligible,
            )
        }

        val seekRecoveryDecision = seekRecoveryPolicy.arm(
            seekGeneration = schedule.token.seekGeneration,
            hasRecoveryWindow = schedule.recoveryEligible && (schedule.delayMs ?: 0L) > 0L,
            paused = isPaused,
            endReached = endReached,
            downloadInFlight = false,
            renderCursorUtcMs = schedule.renderCursorUtcMs,
        )
        if (seekRecoveryDecision == CloudPlaybackSeekRecoveryPolicy.Decision.FAIL) {
            clearSeekFlag(schedule.token.flowGeneration)
            failPlaybackSeek(
                reason = "seek-recovery-budget-exhausted",
                seekGeneration = schedule.token.seekGeneration,
                flowGeneration = schedule.token.flowGeneration,
            )
            return
        }

        val fetchDelayMs = schedule.delayMs
        if (fetchDelayMs == null) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][prefetch] reason=$reason at upper bound")
            return
        }
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][prefetch] reason=$reason speed=${internalSpeed.toValue()} delay=$fetchDelayMs")
        synchronized(lock) {
            if (isCurrentFlow(schedule.token) && !matchesPendingSeek(schedule.token.seekGeneration)) {
                mainHandler.postDelayed(createPrefetchRunnable(schedule.token), fetchDelayMs)
            } else if (currentPlaybackTime == schedule.token.flowGeneration) {
                firstFrameSeen = false
            }
        }
    }

    /**
     * Handles a missing segment during seek recovery; returns false when no recovery applies.
     */
    private fun handleMissingSegment(reason: String): Boolean {
        val operationToken = playbackSeekSnapshot()
        if (!isSeekGateOpen(operationToken.seekGeneration)) return false
        synchronized(lock) {
            val pending = pendingRecovery
            when (
                CloudPlaybackMissingRecoveryPolicy.evaluatePending(
                    hasPendingToken = pending?.operationToken == operationToken && isCurrentFlow(operationToken),
                    seekGateActive = seekGate.isActive(operationToken.seekGeneration),
                    seekPrerollActive = matchesPendingSeek(operationToken.seekGeneration),
                    endReached = endReached,
                    cursorMatches = pending?.requestTimeOrId == currentDownloadTime,
                    paused = isPaused,
                    downloadInFlight = downloadActive,
                    hasPendingFrames = decodeBacklog.hasPending(),
                )
            ) {
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.DROP -> {
                    pendingRecovery = null
                    return false
                }
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.FAIL_CURSOR -> {
                    reportMissingSegment("$reason-cursor-changed", operationToken.seekGeneration, operationToken.flowGeneration, 404, "Missing segment recovery cursor changed")
                    return true
                }
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.WAIT -> {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][prefetch][seek-recovery] wait with missing cursor reserved reason=$reason")
                    return true
                }
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.ISSUE_RECOVERY -> {
                    // Continue below and issue a new recovery decision for this missing request.
                }
            }

            val recoveryTarget = SeekRecoveryTarget(
                delayMs = 0L,
                renderCursorUtcMs = pendingSeekUtc.takeIf { it > 0L } ?: defaultStartMs,
                downloadInFlight = downloadActive,
            )

            when (
                seekRecoveryPolicy.requestImmediateFetch(
                    seekGeneration = operationToken.seekGeneration,
                    recoveryEligible = seekGate.isActive(operationToken.seekGeneration),
                    paused = isPaused,
                    endReached = endReached,
                    downloadInFlight = recoveryTarget.downloadInFlight,
                    renderCursorUtcMs = recoveryTarget.renderCursorUtcMs,
                )
            ) {
                CloudPlaybackSeekRecoveryPolicy.Decision.WAIT -> return true
                CloudPlaybackSeekRecoveryPolicy.Decision.FAIL -> {
                    reportMissingSegment("$reason-budget-exhausted", operationToken.seekGeneration, operationToken.flowGeneration, 404, "File not found while seeking")
                    ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "cloud-file-download-not-found", currentDownloadTime.asTime(timeZone))
                    return true
                }
                CloudPlaybackSeekRecoveryPolicy.Decision.FORCE_FETCH -> {
                    TGLog.w(TAG, "[$instanceIdentity][$deviceId][prefetch][seek-recovery] skip missing segment reason=$reason")
                    pendingRecovery = null
                    if (!reportSourceMissing(operationToken.flowGeneration, 404, "File not found while seeking") &&
                        (reportTokenMissing(operationToken, "$reason-source-exhausted", 404, "File not found while seeking") ||
                            isPlaybackBlockedSync(operationToken.seekGeneration))
                    ) {
                        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "cloud-file-download-not-found", currentDownloadTime.asTime(timeZone))
                    }
                    return true
                }
            }
        }
    }
}
