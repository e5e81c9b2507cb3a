package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.media.source.MediaSource
import com.brirolin.iot.core.cloud.storage.ObjectStorageService
import com.brirolin.iot.core.cloud.storage.Observer
import com.tg.appcommon.android.TGLog
import com.tg.data.media.CloudDecodeThread
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

open class CloudStorageMediaSource : MediaSource {

    companion object {
        const val SHORT_INTERVAL_MS = 1_000L
        const val PREFETCH_AHEAD_MS = 5_000L
        const val LONG_TIMEOUT_MS = 10_000L
        const val RECOVERY_RECHECK_MS = 500L
    }

    enum class ConsumptionMode {
        PLAYBACK,
        DOWNLOAD,
    }

    interface ObtainStatusObserver {
        fun onStart(sequence: Long)

        fun onSuccess(sequence: Long)

        fun onComplete()

        fun onError(sequence: Long, errorCode: Int, message: String)

        fun onInitSuccess() {}

        fun onDataSourceChanged(dataSource: DataSource)
    }

    constructor(context: Context, deviceId: String, mode: ConsumptionMode) : this(context, deviceId, mode == ConsumptionMode.PLAYBACK) {
        consumptionMode = mode
    }

    private val isPlaybackMode: Boolean
    private var consumptionMode = ConsumptionMode.PLAYBACK
    private val decodeHandler: Handler
    private val observerHandler: Handler
    private val mainHandler = Handler(Looper.getMainLooper())
    private val callbackHandler: Handler
    private val seekGate = CloudPlaybackSeekGate()
    private val lock = Any()
    private var currentTimeMs = 0L
    private var currentPlaybackTime = 0L
    private var requestedSeekTime = -1L
    private var defaultStartMs = 0L
    private var pendingSeekUtc = 0L
    @Volatile
    private var failedSeekUtc: Long? = null
    private var isStarted = false
    private var prefetchScheduled = false

    private val downloadQueue = LinkedBlockingQueue<DownloadTask>()
    @Volatile
    private var isPaused = false
    private var timeZone = TimeZone.getDefault()

    private var objectStorageService: ObjectStorageService? = null
    @Volatile
    private var downloadPending = false
    @Volatile
    private var downloadActive = false
    @Volatile
    private var endReached = false
    private var decodeThread: CloudDecodeThread? = null
    private var decodeRestartPending = false
    private var completionNotified = false
    private var fileModeFiles: MutableList<String>? = null
    private val fileNameByTime = ConcurrentHashMap<Long, String>()
    private var lastDataTime = 0L

    /** `-1` 表示未设置。 */
    private var deferredTask = -1L
    /** `-1` 表示未设置。 */
    private var lastDownloadEnd = -1L
    private var pendingRecovery: DecodeSession? = null
    private val downloadObserver: Observer

    fun isPlaybackBlockedSync(sequence: Long): Boolean {
        synchronized(lock) {
            return isPlaybackSeekGeneration(sequence)
        }
    }

    fun computeFetchDelay(): Long? {
        if (!isPlaybackMode) {
            return 0L
        }
        // 以 seek 起点为基准，没有则退回默认起点
        val baseUtcMs = pendingSeekUtc.takeIf { time -> time > 0L } ?: defaultStartMs.takeIf { time -> time > 0L }
        if (baseUtcMs != null && currentTimeMs >= baseUtcMs) {
            return CloudPlaybackPrefetchPolicy.nextFetchDelayMs(currentTimeMs - baseUtcMs, internalSpeed.toValue(), PREFETCH_AHEAD_MS)
        }
        return 0L
    }

    fun notifyCompletionIfNeeded(seekGeneration: Long) {
        val token = createOperationToken()
        var shouldNotify = false
        synchronized(lock) {
            if (
                token.seekGeneration == seekGeneration &&
                isCurrentFlow(token) &&
                failedSeekUtc == null &&
                !seekGate.isBlocking() &&
                isStarted &&
                !completionNotified
            ) {
                shouldNotify = true
                completionNotified = true
            }
        }
        if (!shouldNotify) return
        if (!shouldSuppressCompletion()) {
            TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][ObtainStatusObserver] onComplete")
            postStatusCallback(token.flowGeneration) {
                obtainStatusObserver?.onComplete()
            }
        }
        scheduleTerminalEndCheck("source-completion-notified", token.flowGeneration)
    }

    fun createFetchRunnable(token: PlaybackOperationToken): Runnable {
        return object : Runnable {
            override fun run() {
                val snapshot = synchronized(lock) {
                    if (!isCurrentFlow(token)) {
                        if (currentPlaybackTime == token.flowGeneration) {
                            prefetchScheduled = false
                        }
                        TGLog.i(
                            "_MediaSource_Cloud_",
                            "[${instanceIdentity}][${deviceId}][prefetch] drop stale runnable flow=${token.flowGeneration} seek=${token.seekGeneration}",
                        )
                        return
                    }
                    if (endReached || isPaused || isStarted || downloadActive || pendingRecovery != null || isPlaybackSeekGeneration(token.seekGeneration)) {
                        prefetchScheduled = false
                        return
                    }
                    val cloudTiming = computeFetchDelay()
                        ?: RECOVERY_RECHECK_MS.takeIf { isAwaitingSeekRecovery(token.seekGeneration) }
                    FetchSnapshot(
                        cloudTiming,
                        pendingSeekUtc.takeIf { time -> time > 0L } ?: defaultStartMs,
                        downloadActive,
                    )
                }
                val cloudTimingMs = snapshot.cloudTiming
                if (cloudTimingMs == null) {
                    finishPrefetch(token.flowGeneration)
                    TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][prefetch] at upper bound, wait for render progress")
                    return
                }
                if (cloudTimingMs > 0) {
                    val recoveryDecision = decideRecovery(snapshot, token.seekGeneration)
                    when (recoveryDecision) {
                        CloudPlaybackSeekRecoveryPolicy.Decision.FAIL -> {
                            finishPrefetch(token.flowGeneration)
                            failPlaybackSeek(
                                "seek-recovery-budget-exhausted",
                                token.seekGeneration,
                                token.flowGeneration,
                            )
                            return
                        }
                        CloudPlaybackSeekRecoveryPolicy.Decision.FORCE_FETCH -> {
                            finishPrefetch(token.flowGeneration)
                            TGLog.w("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][prefetch][seek-recovery] force next segment generation=${token.seekGeneration}")
                            if (!seekNext(token.flowGeneration)) {
                                failUnadvancedRecoveryIfNeeded(token, "seek-recovery-source-exhausted")
                            }
                        }
                        CloudPlaybackSeekRecoveryPolicy.Decision.WAIT -> {
                            synchronized(lock) {
                                if (isCurrentFlow(token) && !endReached && !isPaused && pendingRecovery == null && !isPlaybackSeekGeneration(token.seekGeneration)) {
                                    TGLog.i("_MediaSource_Cloud_", "[${instanceIdentity}][${deviceId}][prefetch] recheck in ${snapshot.cloudTiming}")
                                    mainHandler.postDelayed(this, cloudTimingMs)
                                } else if (currentPlaybackTime == token.flowGeneration) {
                                    prefetchScheduled = false
                                }
                            }
                        }
                    }
                    return
                }
                seekNext(token.flowGeneration)
                finishPrefetch(token.flowGeneration)
            }
        }
    }

    fun cancelPendingSeekFlow(reason: String): Boolean {
        val token = synchronized(lock) {
            val recovery = pendingRecovery ?: return@synchronized null
            if (
                !isCurrentFlow(recovery.operationToken) ||
                isPlaybackSeekGeneration(recovery.operationToken.seekGeneration) ||
                !seekGate.isActive(recovery.operationToken.seekGeneration)
            ) {
                pendingRecovery = null
                return@synchronized null
            }
            recovery.operationToken
        } ?: return false
        runPendingRecovery(reason)
        synchronized(lock) {
            if (
                pendingRecovery == null ||
                !isCurrentFlow(pendingRecovery!!.operationToken) ||
                !seekGate.isActive(pendingRecovery!!.operationToken.seekGeneration)
            ) {
                pendingRecovery = null
            }
            return downloadActive || pendingRecovery != null || failedSeekUtc != null || isStarted || endReached
        }
    }

    fun isTimelapseWithFiles(source: DataSource?): Boolean {
        return source?.tag == "timelapse" && !source?.files.isNullOrEmpty()
    }

    fun beginPlaybackSeek(utcMs: Long) {
        if (seekGate.isActive()) {
            publishPlaybackSeekState(CloudPlaybackSeekState.Status.CANCELLED, seekGate.generation(), requestedSeekTime, "superseded")
        }
        val generation = synchronized(lock) {
            currentPlaybackTime += 1L
            failedSeekUtc = null
            pendingRecovery = null
            decodeRestartPending = false
            requestedSeekTime = utcMs
            resetPlaybackState()
            seekGate.begin(CloudPlaybackSeekGateTargetPolicy.targetUtcMs(isPlaybackMode, utcMs))
        }
        applySeekGeneration(generation)
        notifyPlaybackSeekTransition(generation)
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][playback-seek-gate][begin] target=${utcMs.asTime(timeZone)}, generation=$generation")
        if (isPlaybackMode) {
            publishPlaybackSeekState(CloudPlaybackSeekState.Status.PENDING, generation, utcMs)
        }
    }

    fun enqueueNextFile(): Boolean {
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][enqueueNextFileDirect] before ${describeQueueState()}")
        val files = fileModeFiles
        val nextFile = files?.removeFirstOrNull()
        if (nextFile.isNullOrEmpty()) {
            TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][seekNext] reach the end of files list.")
            return false
        }
        val taskId = ++lastDataTime
        fileNameByTime[taskId] = nextFile
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][enqueueNextFileDirect] assign taskId=$taskId file=$nextFile remain=${files?.size ?: 0}")
        seekInternal(taskId)
        return true
    }

    fun stopThread(preserveSeek: Boolean) {
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][stop] ")
        if (!preserveSeek) {
            if (seekGate.isActive()) {
                publishPlaybackSeekState(CloudPlaybackSeekState.Status.CANCELLED, reason = "source-stopped")
            }
            cancelSeekRecovery()
        }
        endReached = true
        isPaused = false
        deferredTask = -1L
        lastDownloadEnd = -1L
        mainHandler.removeCallbacksAndMessages(null)
        decodeHandler.removeCallbacksAndMessages(null)
        observerHandler.removeCallbacksAndMessages(null)
        stopPrefetchLoop()
        stopProgressLoop()
        downloadPending = false
        decodeThread?.clearData()
        decodeThread?.forceStopped = true
        objectStorageService?.destroy()
        objectStorageService = null
        downloadQueue.clear()
        if (!preserveSeek) {
            requestedSeekTime = -1L
            seekGate.clear()
        }
        resetPlaybackState()
        resetDecodeState()
        fileModeFiles = null
        lastDataTime = 0L
        fileNameByTime.clear()
    }

    fun createOssObserver(token: PlaybackOperationToken): Observer {
        return object : Observer {
            private inline fun invoke(action: () -> Unit) {
                synchronized(lock) {
                    if (isCurrentFlow(token) && !isPlaybackSeekGeneration(token.seekGeneration)) {
                        action()
                    } else {
                        TGLog.i(
                            "_MediaSource_Cloud_",
                            "[$instanceIdentity][$deviceId][playback-flow] drop stale OSS callback flow=${token.flowGeneration} seek=${token.seekGeneration}",
                        )
                    }
                }
            }

            override fun onConfiguredFailure(code: Int, message: String) {
                invoke { downloadObserver.onConfiguredFailure(code, message) }
            }

            override fun onConfiguredSuccess() {
                invoke { downloadObserver.onConfiguredSuccess() }
            }

            override fun onDownloadFailure(code: Int, message: String, downloadBegintime: Long) {
                invoke { downloadObserver.onDownloadFailure(code, message, downloadBegintime) }
            }

            override fun onDownloadStart(downloadBegintime: Long) {
                invoke { downloadObserver.onDownloadStart(downloadBegintime) }
            }

            override fun onDownloadSuccess(data: ByteArray, downloadBegintime: Long) {
                invoke { downloadObserver.onDownloadSuccess(data, downloadBegintime) }
            }
        }
    }

    fun stop(preserveSeek: Boolean) {
        synchronized(lock) {
            stopThread(preserveSeek)
        }
    }

    fun isCurrentFlow(token: PlaybackOperationToken): Boolean {
        return currentPlaybackTime == token.flowGeneration &&
            seekGate.generation() == token.seekGeneration
    }

    fun runIfCurrentFlow(
        token: PlaybackOperationToken,
        led: String,
        action: () -> Unit,
    ) {
        synchronized(lock) {
            if (isCurrentFlow(token) && !isPlaybackSeekGeneration(token.seekGeneration)) {
                action()
            } else {
                TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][playback-flow] drop stale $led flow=${token.flowGeneration} seek=${token.seekGeneration}")
            }
        }
    }

    fun postStatusCallback(
        sequence: Long,
        action: () -> Unit,
    ) {
        callbackHandler.post {
            if (isStatusGenerationCurrent(sequence)) {
                action()
            } else {
                TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][playback-flow] drop stale status generation=$sequence")
            }
        }
    }

    fun notifyError(
        token: PlaybackOperationToken,
        target: Long,
        er: Int,
        reason: String,
    ) {
        var shouldNotify = false
        synchronized(lock) {
            if (
                isCurrentFlow(token) &&
                failedSeekUtc == token.seekGeneration &&
                !decodeRestartPending
            ) {
                decodeRestartPending = true
                shouldNotify = true
            }
        }
        if (!shouldNotify) return
        postStatusCallback(token.flowGeneration) {
            obtainStatusObserver?.onError(target, er, reason)
        }
    }
}
