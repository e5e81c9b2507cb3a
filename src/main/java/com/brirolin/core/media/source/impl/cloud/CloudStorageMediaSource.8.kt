package com.brirolin.core.media.source.impl.cloud

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudDecodeThread
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

open class CloudStorageMediaSource : MediaSource() {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val observerHandler: Handler = Handler(HandlerThread("CloudSourceObserverHandler").apply {
        start()
    }.looper)

    private val callbackQueue = LinkedBlockingQueue<DownloadTask>()

    private val callbackHandler: Handler = Handler(HandlerThread("CloudSourceCallbackHandler").apply {
        start()
    }.looper)

    // Runs the delayed end-of-stream checks
    private val endCheckHandler: Handler = Handler(HandlerThread("CloudSourceEndCheckHandler").apply {
        start()
    }.looper)

    private val decodeBacklog = CloudPlaybackDecodeBacklog()

    private val channelTrimStates = ConcurrentHashMap<Int, ChannelTrimState>()

    @Volatile
    private var decryptKey: String = ""
    private lateinit var timeZone: TimeZone

    private val seekGate = CloudPlaybackSeekGate()

    private val downloadSegmentRouter = CloudDownloadSegmentRouter()

    private val endBoundaryGate = CloudPlaybackEndBoundaryGate()
    private val seekRecoveryPolicy = CloudPlaybackSeekRecoveryPolicy()

    protected var obtainStatusObserver: ObtainStatusObserver? = null
    @Volatile
    private var seekStateConsumer: Consumer<CloudPlaybackSeekState>? = null

    protected var downloadActive: Boolean = false

    @Volatile
    private var downloadPending: Boolean = false

    private var sourceCompleted = false
    private var endEmitted = false

    protected var decodeThread: CloudDecodeThread? = null

    private val lock = Any()

    @Volatile
    private var currentDownloadTime: Long = 0
    private var lastDispatchedTime: Long = 0
    private var currentPlaybackTime: Long = 0
    private var requestedSeekTime: Long = 0
    @Volatile
    private var failedSeekUtc: Long? = null

    // Generations that already received a terminal seek state
    private val emittedGenerations = linkedSetOf<Long>()

    private var dataSource: DataSource? = null
    private var fileModeFiles: List<String>? = null
    private var pendingRecovery: DecodeSession? = null

    @Volatile
    private var ossReady = false
    @Volatile
    private var decodeStopped = false
    @Volatile
    private var isPaused = false
    private var deferredTaskTime: Long = 0

    private var seekPrerollPlanner: CloudSeekPrerollPlanner? = null
    private var exactSeekPlanner: CloudPlaybackExactSeekPlanner? = null

    interface ObtainStatusObserver {
        fun onComplete()

        fun onDataSourceChanged(dataSource: DataSource)

        fun onError(startTime: Long, errorNo: Int, errorMessage: String)

        fun onInitSuccess() {}

        fun onStart(reqId: Long)

        fun onSuccess(reqId: Long)
    }

    private fun publishPlaybackSeekState(
        status: CloudPlaybackSeekState.Status,
        generation: Long,
        target: Long,
        reason: String,
        position: Long? = null,
    ) {
        if (status != CloudPlaybackSeekState.Status.PENDING) {
            val first = synchronized(lock) {
                if (!emittedGenerations.add(generation)) {
                    false
                } else {
                    while (emittedGenerations.size > 16) emittedGenerations.remove(emittedGenerations.first())
                    true
                }
            }
            if (!first) {
                TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][playback-seek-state] drop duplicate terminal generation=$generation status=$status")
                return
            }
        }
        val state = CloudPlaybackSeekState(generation, target, status, reason, position)
        callbackHandler.post {
            seekStateConsumer?.accept(state)
        }
    }

    private fun failPlaybackSeek(
        reason: String,
        seekGeneration: Long,
        flowGeneration: Long?,
        errorCode: Int,
        errorMessage: String,
    ): Boolean {
        val state = synchronized(lock) {
            if (
                (flowGeneration == null || currentPlaybackTime == flowGeneration) &&
                seekGate.fail(seekGeneration)
            ) {
                failedSeekUtc = seekGeneration
                mainHandler.removeCallbacksAndMessages(null)
                observerHandler.removeCallbacksAndMessages(null)
                callbackQueue.clear()
                downloadActive = false
                downloadPending = false
                decodeBacklog.clear()
                pendingRecovery = null
                seekPrerollPlanner = null
                exactSeekPlanner = null
                decodeThread?.clearData()
                decodeThread?.forceStopped = true
                // Target and flow captured for the terminal operation token
                Pair(requestedSeekTime, currentPlaybackTime)
            } else {
                null
            }
        } ?: return false
        TGLog.w("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][playback-seek-gate][failed] generation=$seekGeneration reason=$reason")
        publishPlaybackSeekState(
            CloudPlaybackSeekState.Status.FAILED,
            seekGeneration,
            state.first,
            reason,
        )
        notifyPlaybackSeekTransition(seekGeneration, true)
        dispatchPlaybackFailure(
            PlaybackOperationToken(state.second, seekGeneration),
            state.first,
            errorCode,
            errorMessage,
        )
        return true
    }

    private fun channelTrimState(channel: Int): ChannelTrimState =
        channelTrimStates.getOrPut(channel) { ChannelTrimState() }

    private fun routeEndBoundaryVideo(frames: AVFrames): Boolean {
        val decision = endBoundaryGate.videoDecision(frames.subType, frames.starterUtcTimestamp)
        if (decision == CloudPlaybackEndBoundaryGate.VideoDecision.PUBLIC) return false
        frames.setPlaybackInternalOnly(true)
        frames.setPlaybackPreroll(true)
        TGLog.i(
            "_MediaSource_Cloud_",
            "[$instanceIdentity][$deviceId][end-boundary][video-decode-only] subType=${frames.subType} " +
                "utc=${frames.starterUtcTimestamp} endExclusive=${dataSource?.endTime}" +
                "${frames.timestamp} key=${frames.isKeyFrame}",
        )
        if (hasPlaybackSeekVideoObserver()) {
            notifyPlaybackSeekVideoFrame(
                MediaSource.PlaybackSeekFrame(MediaFrame(frames), seekGate.generation()),
            )
        } else {
            TGLog.i(
                "_MediaSource_Cloud_",
                "[$instanceIdentity][$deviceId][end-boundary][video-drop-no-private-renderer] subType=" +
                    "${frames.subType}${frames.timestamp}",
            )
        }
        return true
    }

    private fun shouldDropForDownloadSegment(frames: AVFrames, video: Boolean): Boolean {
        val decision = downloadSegmentRouter.route(frames, getCurrentPlaybackTime(), video)
        if (decision == CloudDownloadSegmentRouter.Decision.PASS) return false
        TGLog.i(
            "_MediaSource_Cloud_",
            "[$instanceIdentity][$deviceId][download-segment][drop] video=$video segment=${frames.playbackSegmentOrdinal} " +
                "subType=${frames.subType}${frames.timestamp} reason=$decision",
        )
        return true
    }

    private fun onDecryptionKeyResponse(resp: Resp<*>) {
        if (resp.success) {
            decryptKey = (resp.data as String?) ?: ""
            TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][requireVideoDecryptionKey] success")
            obtainStatusObserver?.onInitSuccess()
            return
        }
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][requireVideoDecryptionKey] failed : ${resp.code}, ${resp.message}")
    }

    private fun evaluateSeekRecovery(
        recovery: SeekRecoverySnapshot,
        seekGeneration: Long,
    ): CloudPlaybackSeekRecoveryPolicy.Decision {
        val advanced = isSeekAdvanced(seekGeneration)
        return seekRecoveryPolicy.evaluate(
            seekGeneration,
            advanced,
            isPaused,
            decodeStopped,
            recovery.progress,
            recovery.baseline,
        )
    }

    private fun failUnadvancedRecovery(
        token: PlaybackOperationToken,
        reason: String,
        errorCode: Int,
        errorMessage: String,
    ): Boolean {
        val shouldFail = synchronized(lock) {
            CloudPlaybackSourceCompletionPolicy.shouldFailUnadvancedRecovery(
                isTokenCurrent(token),
                seekGate.isActive(token.seekGeneration),
                sourceCompleted,
                isSeekTerminal(token.seekGeneration),
            )
        }
        if (!shouldFail) return false
        return failPlaybackSeek(reason, token.seekGeneration, token.flowGeneration, errorCode, errorMessage)
    }

    private fun onSourceComplete(errorCode: Int, errorMessage: String) {
        val token = currentOperationToken()
        val completion = synchronized(lock) {
            if (!isTokenCurrent(token) || isSeekTerminal(token.seekGeneration)) return
            downloadPending = false
            downloadActive = false
            val newlyCompleted = if (sourceCompleted) {
                false
            } else {
                sourceCompleted = true
                true
            }
            val awaitRender = CloudPlaybackSourceCompletionPolicy.evaluate(
                seekGate.isActive(token.seekGeneration),
                requestedSeekTime,
                lastDispatchedTime,
            ) == CloudPlaybackSourceCompletionPolicy.Decision.WAIT_FOR_RENDER
            SourceCompletion(newlyCompleted, awaitRender)
        }
        mainHandler.removeCallbacksAndMessages(null)
        if (isSeekTargetPending(token.seekGeneration)) {
            if (completion.awaitRender) {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    "[$instanceIdentity][$deviceId][source-complete] target frame dispatched; wait for renderer generation=${token.seekGeneration}",
                )
                scheduleTerminalEndCheck("source-complete-await-render", token.flowGeneration)
                return
            }
            failPlaybackSeek("source-exhausted-before-target", token.seekGeneration, token.flowGeneration, errorCode, errorMessage)
            return
        }
        if (completion.newlyCompleted) {
            markSeekCompleted(token.seekGeneration)
        }
        scheduleTerminalEndCheck("source-traversal-complete", token.flowGeneration)
    }

    private fun scheduleTerminalEndCheck(
        reason: String,
        flowGeneration: Long = currentPlaybackTime,
        seekGeneration: Long = seekGate.generation(),
    ) {
        endCheckHandler.removeCallbacksAndMessages(null)
        endCheckHandler.postDelayed({ checkTerminalEnd(flowGeneration, reason, seekGeneration) }, END_CHECK_DELAY_MS)
    }

    private fun checkTerminalEnd(flowGeneration: Long, reason: String, seekGeneration: Long) {
        val shouldEmitEnd = synchronized(lock) {
            if (currentPlaybackTime == flowGeneration && seekGate.generation() == seekGeneration && !decodeStopped &&
                failedSeekUtc == null && !seekGate.isBlocking()
            ) {
                val emit = CloudPlaybackPrefetchPolicy.shouldEmitEnd(
                    sourceCompleted,
                    downloadPending,
                    decodeBacklog.hasPending(),
                    downloadActive,
                    callbackQueue.size,
                    endEmitted,
                )
                if (emit) {
                    endEmitted = true
                }
                emit
            } else {
                false
            }
        }
        if (shouldEmitEnd) {
            if (!isFlowCurrent(flowGeneration)) return
            TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][End-Frame-Handler] true EOS, create END-FRAME")
            val frame = MediaFrame.End()
            frame.data.setPlaybackDiscontinuityGeneration(seekGeneration)
            notifyVideoFrame(frame)
            return
        }
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][End-Frame-Handler] reason=$reason transient empty or work pending")
    }

    private fun seekNext(flowGeneration: Long?, errorCode: Int, errorMessage: String): Boolean {
        val result: Boolean
        synchronized(lock) {
            if ((flowGeneration == null || currentPlaybackTime == flowGeneration) && !sourceCompleted && failedSeekUtc == null) {
                if (pendingRecovery != null) {
                    TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][seekNext] wait for pending missing recovery")
                    result = true
                } else if (!downloadPending) {
                    if (!ossReady) {
                        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][seekNext] skip, oss not ready")
                        result = false
                    } else if (fileModeFiles != null) {
                        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][seekNext] files-mode ${filesModeProgress()}")
                        if (!downloadNextFile()) {
                            onSourceComplete(errorCode, errorMessage)
                            result = false
                        } else {
                            result = true
                        }
                    } else if (dataSource == null) {
                        result = false
                    } else if (isDataSourceExhausted()) {
                        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][seekNext] reach the end of data-source.")
                        onSourceComplete(errorCode, errorMessage)
                        result = false
                    } else {
                        requestDownload(currentDownloadTime + DOWNLOAD_STEP_MS)
                        result = true
                    }
                } else {
                    result = true
                }
            } else {
                result = false
            }
        }
        return result
    }

    private fun onCloudDecodeEmpty() {
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][OnCloudDecodeEmpty] ")
        scheduleTerminalEndCheck("decode-queue-empty")
    }

    private fun notifyDataSourceChanged(source: DataSource) {
        obtainStatusObserver?.onDataSourceChanged(source)
        if (decryptKey.length > 0) {
            obtainStatusObserver?.onInitSuccess()
        }
    }

    private fun restartThread(clear: Boolean) {
        synchronized(lock) {
            TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][restartThread]")
            stopThread(clear)
            resetDownloadState()
            startThread()
            decodeStopped = false
        }
    }

    private fun offerDownloadTask(task: DownloadTask) {
        synchronized(lock) {
            if (isTokenCurrent(task.token) && !isSeekTerminal(task.token.seekGeneration) && !sourceCompleted &&
                !decodeStopped && pendingRecovery == null
            ) {
                if (isPaused) {
                    deferredTaskTime = task.requestTime
                } else {
                    callbackQueue.offer(task)
                }
            } else {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    "[$instanceIdentity][$deviceId][seekInternal] drop stale queue offer flow=${task.token.flowGeneration} seek=${task.token.seekGeneration}",
                )
            }
        }
    }

    private fun parseFileSpan(path: String): CloudFileSpan? {
        val result = Regex("").find(path) ?: return null
        val year = result.groupValues[1].toIntOrNull() ?: return null
        val month = result.groupValues[2].toIntOrNull() ?: return null
        val day = result.groupValues[3].toIntOrNull() ?: return null
        val hour = result.groupValues[4].toIntOrNull() ?: return null
        val minute = result.groupValues[5].toIntOrNull() ?: return null
        val second = result.groupValues[6].toIntOrNull() ?: return null
        val durationSeconds = result.groupValues[7].toIntOrNull() ?: return null
        if (month in 1..12 && day in 1..31 && hour in 0..23 && minute in 0..59 && second in 0..59) {
            if (durationSeconds <= 0) return null
            val instance = Calendar.getInstance(timeZone)
            instance.set(Calendar.YEAR, year)
            instance.set(Calendar.MONTH, month - 1)
            instance.set(Calendar.DAY_OF_MONTH, day)
            instance.set(Calendar.HOUR_OF_DAY, hour)
            instance.set(Calendar.MINUTE, minute)
            instance.set(Calendar.SECOND, second)
            instance.set(Calendar.MILLISECOND, 0)
            val startTime = instance.timeInMillis
            return CloudFileSpan(path, startTime, durationSeconds * ONE_SECOND_MS + startTime)
        }
        return null
    }

    // Index of the first span ending after the given time, or the last span
    private fun findSpanIndex(spans: List<CloudFileSpan>, time: Long): Int {
        if (spans.isEmpty()) return 0
        var high = spans.size - 1
        var found = spans.size - 1
        var low = 0
        while (low <= high) {
            val mid = (low + high) ushr 1
            if (spans[mid].endTimeMs > time) {
                high = mid - 1
                found = mid
            } else {
                low = mid + 1
            }
        }
        return found.coerceIn(0, spans.size - 1)
    }

    private fun onDecodeEmpty(token: PlaybackOperationToken) {
        runIfTokenCurrent(token, "decode-empty") { onCloudDecodeEmpty() }
    }

    override fun playType() = 1

    override fun playbackResumeGateTimeoutMs(): Long = 10_000L

    data class CloudFileSpan(
        val path: String,
        val startTimeMs: Long,
        val endTimeMs: Long,
    )

    companion object {
        const val ONE_SECOND_MS = 1000L
        const val DOWNLOAD_STEP_MS = 5000L
        const val END_CHECK_DELAY_MS = 500L
    }
}
