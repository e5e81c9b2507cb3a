package com.brirolin.core.media.source.impl.cloud

import android.os.Handler
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.source.MediaSource
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudDecodeThread
import com.tg.data.media.OnCloudDecodeListener
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "_MediaSource_Cloud_"

open class CloudStorageMediaSource : MediaSource() {
    companion object {
        const val DEFAULT_RETRY_DELAY_MS = 500L
    }

    @Volatile
    var seekStateConsumer: Consumer<CloudPlaybackSeekState>? = null

    @Volatile
    var downloadActive = false
    val channelTrimStates = ConcurrentHashMap<Int, PendingTask>()
    var seekPending = false
    var audioTrimDropped = false

    @Volatile
    var isPaused = false

    @Volatile
    var playbackStarted = false
    lateinit var timeZone: TimeZone
    lateinit var lock: Any
    var seekPrerollPlanner: CloudSeekPrerollPlanner? = null
    var exactSeekPlanner: CloudPlaybackExactSeekPlanner? = null

    @Volatile
    var cloudSeekPrerollEnabled = false

    @Volatile
    var playbackEndBoundaryEnabled = false

    var firstFrameSeen = false
    var isStarted = false
    var completionNotified = false
    var isFinished = false
    var defaultStartMs = 0L
    var currentTimeMs = 0L
    var pendingSeekUtc = 0L
    var operationCounter = 0L

    @Volatile
    var failedSeekUtc: Long? = null
    var pendingRecovery: PendingRecovery? = null
    var decodeRestartPending = false
    var dataSource: DataSource? = null

    @Volatile
    var currentDownloadTime = 0L
    lateinit var consumptionMode: ConsumptionMode

    fun isSeekTrimActive(): Boolean {
        return shouldTrimTimelapseFilesBySeekTime() && requestedSeekTime > 0
    }

    fun clearTrimState() {
        channelTrimStates.clear()
        seekPrerollPlanner = null
        exactSeekPlanner = null
        audioTrimDropped = false
        seekPending = false
    }

    // Drops video frames before the seek target until a key frame opens the channel's gate.
    fun shouldPassVideoFrame(frames: AVFrames): Boolean {
        if (!isSeekTrimActive()) {
            return true
        }

        val channelState = channelStateFor(frames.subType)
        if (channelState.gateOpened) {
            TGLog.i(
                TAG,
                "[${getDeviceId()}][seek-trim][video] " +
                        "pass-opened subType=${frames.subType}${frames.timestamp} starterUtc=${frames.starterUtcTimestamp} key=${frames.isKeyFrame}",
            )
            return true
        }

        val starterUtc = frames.starterUtcTimestamp
        if (starterUtc <= 0) {
            TGLog.w(
                TAG,
                "[${getDeviceId()}][seek-trim][video] drop no-starter-utc " +
                        "subType=${frames.subType}${frames.timestamp} key=${frames.isKeyFrame} ${describeQueueState()}",
            )
            audioTrimDropped = true
            return false
        }

        if (
            channelState.firstObservedVideoTimestamp == Long.MIN_VALUE ||
            starterUtc != channelState.firstObservedVideoUtcTimestamp
        ) {
            channelState.firstObservedVideoTimestamp = frames.timestamp
            channelState.firstObservedVideoUtcTimestamp = starterUtc
            TGLog.i(
                TAG,
                "[${getDeviceId()}][seek-trim][video] reset-base " +
                        "subType=${frames.subType} starterUtc=$starterUtc firstTs=${frames.timestamp} ${describeQueueState()}",
            )
        }

        val videoUtc = starterUtc + (frames.timestamp - channelState.firstObservedVideoTimestamp)
        val seekUtc = requestedSeekTime
        val strictWindowEndUtc = seekUtc + lastEndCheck
        TGLog.i(
            TAG,
            "[${getDeviceId()}][seek-trim][video] evaluate " +
                    "subType=${frames.subType} key=${frames.isKeyFrame}${frames.timestamp} starterUtc=$starterUtc frameUtc=${videoUtc.asTime(timeZone)} " +
                    "seek=${seekUtc.asTime(timeZone)} windowEnd=${strictWindowEndUtc.asTime(timeZone)} ${describeQueueState()}",
        )

        if (videoUtc < seekUtc) {
            TGLog.i(
                TAG,
                "[${getDeviceId()}][seek-trim][video] drop-pre-seek " +
                    "subType=${frames.subType} key=${frames.isKeyFrame} frameUtc=${videoUtc.asTime(timeZone)} seek=${seekUtc.asTime(timeZone)}",
            )
            audioTrimDropped = true
            return false
        }

        if (frames.isKeyFrame && videoUtc <= strictWindowEndUtc) {
            channelState.gateOpened = true
            TGLog.i(
                TAG,
                "[${getDeviceId()}][seek-trim][video] open-gate-strict " +
                    "subType=${frames.subType} frameUtc=${videoUtc.asTime(timeZone)} seek=${seekUtc.asTime(timeZone)}",
            )
            return true
        }

        if (videoUtc <= strictWindowEndUtc) {
            TGLog.i(
                TAG,
                "[${getDeviceId()}][seek-trim][video] wait-strict-iframe " +
                    "subType=${frames.subType} frameUtc=${videoUtc.asTime(timeZone)} key=${frames.isKeyFrame}",
            )
            audioTrimDropped = true
            return false
        }

        if (!frames.isKeyFrame) {
            TGLog.i(
                TAG,
                "[${getDeviceId()}][seek-trim][video] wait-fallback-iframe " +
                    "subType=${frames.subType} frameUtc=${videoUtc.asTime(timeZone)} key=${frames.isKeyFrame}",
            )
            audioTrimDropped = true
            return false
        }

        channelState.gateOpened = true
        TGLog.i(
            TAG,
            "[${getDeviceId()}][seek-trim][video] open-gate-fallback " +
                "subType=${frames.subType} frameUtc=${videoUtc.asTime(timeZone)} seek=${seekUtc.asTime(timeZone)}",
        )
        return true
    }

    fun anyChannelOpened(): Boolean {
        return channelTrimStates.values.any { it.gateOpened }
    }

    val isCloudSeekPrerollEnabled: Boolean
        get() = cloudSeekPrerollEnabled

    val isPlaybackEndBoundaryEnabled: Boolean
        get() = playbackEndBoundaryEnabled

    override fun isPlaybackResumeGateActive(): Boolean = seekGate.isBlocking

    override fun isPlaybackSeekFailed(generation: Long): Boolean {
        val failed = failedSeekUtc
        return failed != null && failed == generation
    }

    override fun isPlaybackSeekPrerollActive(): Boolean {
        return (exactSeekPlanner != null && seekGate.isBlocking) ||
            seekPrerollPlanner?.isAwaitingTargetRender == true
    }

    fun bumpOperationCounter() {
        synchronized(lock) {
            operationCounter += 1
        }
    }

    fun markTrimCompleted() {
        if (!isSeekTrimActive()) {
            return
        }

        seekPending = true
    }

    fun handleAllDataDropped(): Boolean {
        if (!isSeekTrimActive()) {
            return false
        }

        if (!audioTrimDropped || seekPending || anyChannelOpened()) {
            return false
        }

        val callbackTime = requestedSeekTime.takeIf { it > 0 } ?: currentDownloadTime
        TGLog.w(
            TAG,
            "[${getDeviceId()}][seek-trim] all data dropped callbackTime=${callbackTime.asTime(timeZone)} ${describeQueueState()}",
        )
        postStatusCallback(getCurrentPlaybackTime()) {
            obtainStatusObserver?.onError(
                callbackTime,
                1283,
                "Seek trimmed all data",
            )
        }
        return true
    }

    fun prepareSeekPlanners(generation: Long) {
        exactSeekPlanner = if (
            consumptionMode == ConsumptionMode.PLAYBACK &&
            fileSourceEnabled &&
            hasPlaybackSeekVideoObserver() &&
            !isTimelapseFilesMode() &&
            dataSource?.tag != "timelapse" &&
            requestedSeekTime > 0
        ) {
            CloudPlaybackExactSeekPlanner(requestedSeekTime, generation)
        } else {
            null
        }
        seekPrerollPlanner = if (
            cloudSeekPrerollEnabled &&
            fileSourceEnabled &&
            hasPlaybackSeekVideoObserver() &&
            isTimelapseFilesMode() &&
            requestedSeekTime > 0
        ) {
            CloudSeekPrerollPlanner(requestedSeekTime, generation).also {
                TGLog.i(TAG, "[${getDeviceId()}][seek-preroll][enabled] target=${requestedSeekTime.asTime(timeZone)}, generation=$generation")
            }
        } else {
            null
        }
    }

    fun isPlaybackNearEnd(): Boolean = currentDownloadTime + 5000 >= (dataSource?.endTime ?: 0L)

    lateinit var seekRecoveryPolicy: CloudPlaybackSeekRecoveryPolicy

    var decodeThread: CloudDecodeThread? = null
    var decodeWorker: Thread? = null
    var decodeRunning = false

    @Volatile
    var decryptKey: String = ""

    var lastDownloadEnd = 0L
    var requestedSeekTime = 0L
    var lastEndCheck = 0L

    lateinit var mainHandler: Handler
    var fileSourceEnabled = false
    lateinit var decodeBacklog: CloudPlaybackDecodeBacklog
    lateinit var seekGate: CloudPlaybackSeekGate
    lateinit var segmentOverlapPlanner: CloudSegmentOverlapPlanner
    lateinit var downloadSegmentRouter: CloudDownloadSegmentRouter
    lateinit var endBoundaryGate: CloudPlaybackEndBoundaryGate

    enum class ConsumptionMode {
        PLAYBACK,
        DOWNLOAD,
    }

    interface ObtainStatusObserver {
        fun onInitSuccess() = Unit
        fun onStart(utcMs: Long)
        fun onSuccess(utcMs: Long)
        fun onError(callbackTime: Long, errorCode: Int, msg: String)
        fun onComplete()
        fun onDataSourceChanged(source: DataSource)
    }

    fun resetSeekState() {
        synchronized(lock) {
            downloadActive = false
            decodeBacklog.clear()
            firstFrameSeen = false
            isStarted = false
            completionNotified = false
            isFinished = false
            defaultStartMs = 0L
            currentTimeMs = 0L
            pendingSeekUtc = 0L
            failedSeekUtc = null
            pendingRecovery = null
            decodeRestartPending = false
            segmentOverlapPlanner.reset(-1L)
            downloadSegmentRouter.reset(-1L)
            endBoundaryGate.reset(dataSource?.endTime.takeIf { playbackEndBoundaryEnabled })
        }
    }

    fun observePlaybackSeekState(consumer: Consumer<CloudPlaybackSeekState>?) {
        seekStateConsumer = consumer
    }

    override fun onPlaybackResumeGateTimeout(generation: Long): Boolean {
        if (isPaused) {
            TGLog.i(TAG, "[${getDeviceId()}][playback-seek-gate][timeout] ignored while paused generation=$generation")
            return false
        }
        if (generation == seekGate.generation() && failPlaybackSeek("timeout", generation)) {
            TGLog.w(TAG, "[${getDeviceId()}][playback-seek-gate][timeout] generation=$generation")
        }
        return false
    }

    override fun onVideoFrameReachedRenderTimelineUtc(utcMs: Long) {
        onVideoFrameReachedRenderTimelineUtc(utcMs, seekGate.generation())
    }

    override fun onVideoFrameRenderedUtc(utcMs: Long) {
        seekPrerollPlanner?.markTargetRendered(utcMs)
    }

    fun pause() {
        TGLog.i(TAG, "[${getDeviceId()}][pause] ")
        if (seekGate.isActive) {
            val seekUtc = requestedSeekTime
            if (seekUtc > 0L) {
                lastDownloadEnd = seekUtc
            }
        }
        isPaused = true
        // Snapshot the token and the resume position under the lock.
        val snapshot = synchronized(lock) {
            firstFrameSeen = false
            getPlaybackSeekSnapshot() to (pendingSeekUtc.takeIf { it > 0L } ?: defaultStartMs)
        }
        seekRecoveryPolicy.arm(snapshot.first.seekGeneration, false, true, playbackStarted, downloadActive, snapshot.second)
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun paused(): Boolean = isPaused

    override fun playbackDiscontinuityGeneration(): Long = seekGate.generation()

    override fun playbackEndBoundaryUtcMs(generation: Long): Long? {
        return synchronized(lock) {
            if (playbackEndBoundaryEnabled && generation == seekGate.generation()) {
                dataSource?.endTime?.takeIf { it > 0L }
            } else {
                null
            }
        }
    }

    override fun playbackResumeGateTargetUtcMs(generation: Long): Long? = seekGate.targetUtcMs(generation)

    fun startDecodeThread() {
        if (decodeRunning) return
        if (TextUtils.isEmpty(decryptKey)) {
            TGLog.i(TAG, "[${getDeviceId()}][startDecodeThread] failed, decryptKey empty")
            getSourceObtainStatusListener()?.accept(Ret.error(-1, "empty decryption key"))
            if (playbackSeekLifecycleActive()) {
                failPlaybackSeek("empty-decryption-key", errorMessage = "Empty video decryption key")
            }
            return
        }
        val operationToken = getPlaybackSeekSnapshot()
        segmentOverlapPlanner.reset(operationToken.flowGeneration)
        downloadSegmentRouter.reset(operationToken.flowGeneration)
        decodeThread = createCloudDecodeThread().apply {
            setListener(object : OnCloudDecodeListener {
                override fun onCloudDecodeFileStart() {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-file-complete",
                        CloudDecodeFileStartTask(this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeFileError() {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-file-error",
                        CloudDecodeFileErrorTask(this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeVideoData(frames: AVFrames?) {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-video",
                        CloudDecodeVideoTask(frames, operationToken, this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeAudioData(frames: AVFrames?) {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-audio",
                        CloudDecodeAudioTask(frames, operationToken, this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeTimelapseInfoChanged(isTimelapse: Boolean, timelapseSpeed: Int) {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-timelapse-info",
                        CloudDecodeTimelapseChangedTask(
                            this@CloudStorageMediaSource,
                            isTimelapse,
                            timelapseSpeed,
                        ),
                    )
                }
            })
            setEmptyListener {
                runIfCurrentFlow(
                    operationToken,
                    "decode-empty",
                    CloudDecodeEmptyTask(this@CloudStorageMediaSource, operationToken),
                )
            }
            setDesKey(decryptKey)
            resume()
        }
        decodeWorker = Thread(decodeThread).also { it.start() }
        TGLog.i(TAG, "[${getDeviceId()}][startDecodeThread] ")
        decodeRunning = true
    }

}

private class CloudDecodeVideoTask(
    private val frames: AVFrames?,
    private val token: PlaybackOperationToken,
    private val owner: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        frames ?: return
        if (frames.dataSize == 0) {
            TGLog.i(TAG, "[${owner.getDeviceId()}][decode-video-empty-payload] subType=${frames.subType} ts=${frames.timestamp}")
            return
        }
        if (owner.handleResumeFrame(frames)) {
            return
        }
        if (owner.handleDownloadFrame(frames)) {
            return
        }
        owner.dispatchProcessedFrames(listOf(frames), "video", token)
    }
}

private class CloudDecodeAudioTask(
    private val frames: AVFrames?,
    private val token: PlaybackOperationToken,
    private val owner: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        frames ?: return
        if (frames.dataSize == 0) {
            TGLog.i(TAG, "[${owner.getDeviceId()}][decode-audio-empty-payload] subType=${frames.subType} ts=${frames.timestamp}")
            return
        }
        if (owner.handleDownloadFrame(frames)) {
            return
        }
        owner.dispatchProcessedFrames(listOf(frames), "audio", token)
    }
}

private class CloudDecodeEmptyTask(
    private val owner: CloudStorageMediaSource,
    private val token: PlaybackOperationToken,
) : () -> Unit {
    override fun invoke() {
        owner.markTrimCompleted()
        TGLog.i(TAG, "[${owner.getDeviceId()}][decode-empty] markTrimCompleted dropped=${owner.handleAllDataDropped()} ")
        owner.finishCurrentDownload("decode-empty")
        if (owner.isPlaybackNearEnd()) {
            owner.notifyCompleteIfNeeded()
        } else if (
            !owner.shouldTrimResumeData() &&
            !owner.shouldDiscardResumeSegment(token)
        ) {
            owner.requestNextDownloadSegment("decode-empty")
        }
    }
}

private class CloudDecodeFileStartTask(
    private val owner: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        owner.markTrimCompleted()
        TGLog.i(TAG, "[${owner.getDeviceId()}][decode-file-complete] markTrimCompleted dropped=${owner.handleAllDataDropped()} ")
        if (owner.consumptionMode == CloudStorageMediaSource.ConsumptionMode.DOWNLOAD) {
            owner.finishCurrentDownload("decode-file-complete")
            return
        }
        if (owner.isPlaybackNearEnd()) {
            owner.notifyCompleteIfNeeded()
        } else if (!owner.endBoundaryGate.isClosed()) {
            owner.retryPlaybackFromLastUtc("decode-file-retry")
        }
    }
}

private class CloudDecodeFileErrorTask(
    private val owner: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        owner.markTrimCompleted()
        if (owner.consumptionMode == CloudStorageMediaSource.ConsumptionMode.DOWNLOAD) {
            if (owner.endBoundaryGate.isClosed()) {
                owner.obtainStatusObserver?.onComplete()
                return
            }
            owner.postStatusCallback(owner.getCurrentPlaybackTime()) {
                owner.obtainStatusObserver?.onError(
                    owner.currentDownloadTime,
                    CloudDownloadException.REASON_FILE_ERROR,
                    "An anomaly occurred during file download",
                )
            }
            owner.retryDownloadWithBackoff("download-file-error")
            return
        }
        TGLog.i(TAG, "[${owner.getDeviceId()}][decode-file-error] callbackTime=${owner.requestedSeekTime.asTime(owner.timeZone)} lastEnd=${owner.lastDownloadEnd.asTime(owner.timeZone)} near=${owner.isPlaybackNearEnd()} restartPending=${owner.decodeRestartPending}")
        if (owner.endBoundaryGate.isClosed()) {
            owner.notifyCompleteIfNeeded()
            return
        }
        owner.postStatusCallback(owner.getCurrentPlaybackTime()) {
            owner.obtainStatusObserver?.onError(
                owner.getCurrentPlaybackTime(),
                ERROR_FILE_DEMUXING,
                "An anomaly occurred during playback",
            )
        }
    }
}
