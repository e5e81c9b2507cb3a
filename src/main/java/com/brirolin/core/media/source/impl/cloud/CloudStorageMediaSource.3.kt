package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.core.media.source.impl.Speed
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudDecodeThread
import java.util.TimeZone
import kotlin.math.max

open class CloudStorageMediaSource(
    context: Context,
    deviceId: String,
    enabled: Boolean = true
) : MediaSource(context, deviceId) {

    companion object {
        private const val TAG = "_MediaSource_Cloud_"
        const val TEN_SECONDS_MS = 10000L
    }

    interface ObtainStatusObserver {
        fun onStart(timeUtc: Long)

        fun onSuccess(time: Long)

        fun onComplete()

        fun onError(requestTimestamp: Long, code: Int, errorMsg: String)

        /** Raised when a new DataSource has been set. */
        fun onDataSourceChanged(dataSource: DataSource)

        fun onInitSuccess() {}
    }

    enum class ConsumptionMode {
        PLAYBACK,
        DOWNLOAD
    }

    /* ---- Base parameters ---- */
    protected val lock = Any()
    private val seekLock = Any()
    private val callbackHandler = Handler(Looper.getMainLooper())
    private val mainHandler = Handler(Looper.getMainLooper())

    protected val seekGate = CloudPlaybackSeekGate()
    @Volatile
    protected var cloudSeekPrerollEnabled = false
    @Volatile
    private var playbackEndBoundaryEnabled = false
    private val segmentOverlapPlanner = CloudSegmentOverlapPlanner()
    private val endBoundaryGate = CloudPlaybackEndBoundaryGate()
    private var exactSeekPlanner: CloudPlaybackExactSeekPlanner? = null
    private var seekPrerollPlanner: CloudSeekPrerollPlanner? = null
    private var audioTrimDropped: Boolean = false
    private var firstFrameSeen = false
    private var consumptionMode = ConsumptionMode.PLAYBACK

    /** Delayed seek task */
    private var deferredTask = -1L

    private var dataSource: DataSource? = null
    /** The cloud storage timezone */
    private var timeZone = TimeZone.getDefault()

    private var currentTimeMs = 0L

    private var obtainStatusObserver: ObtainStatusObserver? = null

    /* ---- Data download related parameters ---- */
    private var downloadTask: LooperRunnable? = null
    private var downloadThread: Thread? = null

    /* ---- Data decoding relevant parameters ---- */
    private var decodeThread: CloudDecodeThread? = null
    protected var decodeRunning = false
    private var decodeWorker: Thread? = null

    /* ---- Playback pause relevant parameters ---- */
    @Volatile
    private var isPaused = false
    private var lastDownloadEnd = -1L
    private var defaultStartMs = 0L

    // Seek request related parameters
    private var requestedSeekTime = 0L

    // Last failed seek location.
    @Volatile
    private var failedSeekUtc: Long? = null

    /** Reserved seconds set by [setSeekReservedSecond]. */
    private var fileNotFoundLimit = 0

    private var fileNotFoundThreshold = 0

    private var lastEndCheck_value = 0L

    override fun shouldPublishPlaybackUtc(timestampMs: Long): Boolean =
        shouldPublishPlaybackUtc(timestampMs, seekGate.generation())

    override fun shouldRenderPlaybackAudio(): Boolean =
        !seekGate.isBlocking() && segmentOverlapPlanner.shouldRenderAudio(getCurrentPlaybackTime())

    /**
     * Runs [action] only while [generation] is the current discontinuity generation.
     * Returns true when the generation is still unchanged after the action.
     */
    override fun runForPlaybackDiscontinuityGeneration(generation: Long, action: () -> Unit): Boolean {
        synchronized(lock) {
            if (generation != seekGate.generation()) {
                return false
            }
            action()
            return generation == seekGate.generation()
        }
    }

    /**
     * Start download thread
     */
    private fun startDownloadThread() {
        TGLog.i(TAG, "${logPrefix()}[startDownloadThread] ")
        val task = LooperRunnable()
        task.running = true
        downloadTask = task
        downloadThread = Thread(task).apply { start() }
    }

    /**
     * Stop download
     */
    private fun stopDownloadThread() {
        TGLog.i(TAG, "${logPrefix()}[stopDownloadThread] ")
        downloadTask?.let {
            it.running = false
        }
        downloadThread?.let {
            runCatching {
                if (it.isInterrupted.not()) {
                    it.interrupt()
                }
            }
        }
    }

    fun seek(timeMs: Long) {
        synchronized(lock) {
            synchronized(seekLock) {
                performSeek(timeMs)
            }
        }
    }

    /**
     * Sets the reserved seconds used on seek.
     */
    fun setSeekReservedSecond(second: Int) {
        fileNotFoundLimit = second
    }

    fun setFileNotFoundThreshold(threshold: Int) {
        fileNotFoundThreshold = threshold
    }

    /** Sets the I-frame trim window used on seek; negative values are clamped to 0. */
    fun setSeekTrimIFrameWindowMs(windowMs: Long) {
        lastEndCheck_value = windowMs.coerceAtLeast(0L)
        TGLog.i(TAG, "${logPrefix()}[seek-trim] set windowMs=$lastEndCheck_value")
    }

    fun seekTrimIFrameWindowMs(): Long = lastEndCheck_value

    fun setCloudSeekPrerollEnabled(enabled: Boolean) {
        cloudSeekPrerollEnabled = enabled
        if (!enabled) {
            seekPrerollPlanner = null
        }
        TGLog.i(TAG, "${logPrefix()}[seek-preroll][feature] enabled=$enabled")
    }

    fun setPlaybackEndBoundaryEnabled(enabled: Boolean) {
        synchronized(lock) {
            playbackEndBoundaryEnabled = enabled
            endBoundaryGate.reset(if (enabled) dataSource?.endTime else null)
        }
        TGLog.i(TAG, "${logPrefix()}[end-boundary][feature] enabled=$enabled")
    }

    fun setObtainStatusObserver(listener: ObtainStatusObserver?) {
        this.obtainStatusObserver = listener
    }

    fun setDataSource(dataSource: DataSource) {
        val unitStart = dataSource.startTime?.asTime(timeZone)
        val unitEnd = dataSource.endTime?.asTime(timeZone)
        TGLog.i(TAG, "${logPrefix()}[setDataSource] source = $dataSource")
        TGLog.i(TAG, "${logPrefix()}[setDataSource]     timezone = ${timeZone.id}")
        this.dataSource = DataSource(
            dataSource.startTime,
            dataSource.endTime,
            dataSource.ossId,
            dataSource.tag,
            dataSource.files
        )
        TGLog.i(TAG, "${logPrefix()}[setDataSource]     eventStart = $unitStart")
        TGLog.i(TAG, "${logPrefix()}[setDataSource]     eventEnd = $unitEnd")
        TGLog.i(
            TAG,
            "${logPrefix()}[setDataSource]     tag=${dataSource.tag} filesCount=${dataSource.files?.size ?: 0} firstFile=${dataSource.files?.firstOrNull()}"
        )
        TGLog.i(TAG, "${logPrefix()}[ObtainStatusObserver] onDataSourceChanged.")
        callbackHandler.post {
            obtainStatusObserver?.onDataSourceChanged(dataSource)
        }
        stop()
    }

    fun resume() {
        TGLog.i(TAG, "${logPrefix()}[resume] target=$lastDownloadEnd deferredTask=$deferredTask")
        isPaused = false
        val pausedTarget = lastDownloadEnd
        lastDownloadEnd = -1

        if (pausedTarget > 0) {
            deferredTask = -1L
            seek(pausedTarget)
            return
        }
        val task = deferredTask
        deferredTask = -1L
        if (task > 0) {
            seekInternal(task)
        } else {
            if (cancelPendingSeekFlow("resume-deferred-segment-not-found")) return
            recheckPlayback("resume")
        }
    }

    private fun stopDecodeThread() {
        TGLog.i(TAG, "${logPrefix()}[stopDecodeThread] ")
        decodeThread?.let {
            it.clearData()
            it.stop()
        }
        decodeWorker?.let {
            runCatching {
                if (it.isInterrupted.not()) {
                    it.interrupt()
                }
            }
        }
        decodeRunning = false
    }

    fun setTimeZone(timeZone: TimeZone?) {
        this.timeZone = timeZone
    }

    /**
     * Set playback rate
     */
    override fun setSpeed(speed: Speed) {
        super.setSpeed(speed)
        TGLog.i(TAG, "[setSpeed] notify speed changed.")
        val frame = MediaFrame.Speed()
        frame.data.setPlaybackDiscontinuityGeneration(seekGate.generation())
        notifyVideoFrame(frame)
        synchronized(lock) { firstFrameSeen = false }
        mainHandler.removeCallbacksAndMessages(null)
        recheckPlayback("speed-changed")
    }

    fun shouldTrimTimelapseFilesBySeekTime(): Boolean = isTimelapseFilesMode()

    override fun onVideoFrameRenderedUtc(
        renderedVideoUtcMs: Long,
        playbackDiscontinuityGeneration: Long,
        actualRenderedVideoUtcMs: Long,
        renderTimeMs: Long,
        surfaceIndex: Int
    ) {
        if (playbackDiscontinuityGeneration != seekGate.generation()) {
            return
        }
        seekPrerollPlanner?.markTargetRendered(renderedVideoUtcMs)
        segmentOverlapPlanner.onPublicVideoRendered(
            renderedVideoUtcMs,
            actualRenderedVideoUtcMs,
            renderTimeMs,
            surfaceIndex
        )
    }

    /**
     * Routes a video frame through the seek planners.
     * Returns true when the frame was consumed or dropped here.
     */
    private fun routeVideoFrame(frames: AVFrames): Boolean {
        exactSeekPlanner?.let { planner ->
            if (isPlaybackSeekGeneration(planner.generation).not()) {
                return true
            }
            when (val route = planner.onVideo(frames)) {
                CloudPlaybackExactSeekPlanner.Route.DROP -> return true
                CloudPlaybackExactSeekPlanner.Route.PUBLIC -> return false
                CloudPlaybackExactSeekPlanner.Route.PRIVATE -> {
                    frames.setPlaybackInternalOnly(true)
                    if (frames.isPlaybackPreroll().not()) {
                        synchronized(lock) {
                            if (defaultStartMs <= 0L) {
                                defaultStartMs = frames.starterUtcTimestamp
                            }
                            currentTimeMs = max(
                                currentTimeMs,
                                frames.starterUtcTimestamp
                            )
                        }
                        markTrimCompleted()
                    }
                    notifyPlaybackSeekVideoFrame(
                        MediaSource.PlaybackSeekFrame(
                            MediaFrame(frames),
                            planner.generation
                        )
                    )
                    return true
                }
            }
        }
        val planner = seekPrerollPlanner ?: return false
        if (isPlaybackSeekGeneration(planner.generation).not()) {
            return false
        }
        val decision = planner.onVideoFrame(frames)
        when (decision.route) {
            CloudSeekPrerollPlanner.Route.LEGACY -> return false
            CloudSeekPrerollPlanner.Route.FALLBACK -> {
                TGLog.w(
                    TAG,
                    SubTypeAppender.appendSubType(
                        frames,
                        logPrefix() + "[seek-preroll][fallback] subType=",
                        " reason=${decision.reason}"
                    )
                )
                return false
            }
            CloudSeekPrerollPlanner.Route.HANDOFF_PUBLIC -> {
                TGLog.i(
                    TAG,
                    SubTypeAppender.appendSubType(
                        frames,
                        logPrefix() + "[seek-preroll][handoff-public] subType=",
                        "${frames.getTimestamp()} starterUtc=${frames.starterUtcTimestamp}"
                    )
                )
                return false
            }
            CloudSeekPrerollPlanner.Route.FLUSH_PRIVATE -> Unit
        }

        val first = decision.frames.firstOrNull()
        val firstVisible = decision.frames.firstOrNull { it.preroll.not() }
        TGLog.i(
            TAG,
            SubTypeAppender.appendSubType(
                frames,
                logPrefix() + "[seek-preroll][flush] generation=${planner.generation} subType=",
                " frames=${decision.frames.size} previousI=${first?.frameUtcMs?.asTime(timeZone)} target=${planner.targetUtcMs.asTime(timeZone)} firstVisible=${firstVisible?.frameUtcMs?.asTime(timeZone)}"
            )
        )
        audioTrimDropped = true
        decision.frames.forEach { item ->
            item.frame.setPlaybackInternalOnly(true)
            item.frame.setPlaybackPreroll(item.preroll)
            if (item.preroll.not()) {
                synchronized(lock) {
                    if (defaultStartMs <= 0L) {
                        defaultStartMs = item.frameUtcMs
                    }
                    currentTimeMs = max(currentTimeMs, item.frameUtcMs)
                }
            }
            notifyPlaybackSeekVideoFrame(
                MediaSource.PlaybackSeekFrame(
                    MediaFrame(item.frame),
                    planner.generation
                )
            )
        }
        if (firstVisible != null) {
            markTrimCompleted()
        }
        return true
    }

    /**
     * Routes an audio frame through the segment overlap planner.
     * Returns true when the frame was consumed or dropped here.
     */
    private fun routeAudioFrame(frames: AVFrames): Boolean {
        if (consumptionMode == ConsumptionMode.DOWNLOAD) {
            return routeFrame(frames, false)
        }
        if (frames.isTimelapse() || frames.getTimelapseSpeed() > 1) {
            return false
        }
        val decision = segmentOverlapPlanner.onAudioFrame(frames, getCurrentPlaybackTime())
        when (decision.route) {
            CloudSegmentOverlapPlanner.AudioRoute.PRIVATE -> {
                if (hasPlaybackSeekAudioObserver().not()) {
                    TGLog.w(
                        TAG,
                        logPrefix() +
                            "[segment-overlap][audio-drop] no-private-renderer segment=${frames.getPlaybackSegmentOrdinal()}"
                    )
                    return true
                }
                frames.setPlaybackInternalOnly(true)
                frames.setPlaybackPreroll(false)
                notifyPlaybackSeekAudioFrame(
                    MediaSource.PlaybackSeekFrame(
                        MediaFrame(frames),
                        seekGate.generation()
                    )
                )
                return true
            }
            CloudSegmentOverlapPlanner.AudioRoute.DROP -> {
                TGLog.i(
                    TAG,
                    SubTypeAppender.appendSubType(
                        frames,
                        logPrefix() + "[segment-overlap][audio-drop] segment=${frames.getPlaybackSegmentOrdinal()} subType=",
                        " utc=${frames.starterUtcTimestamp} boundary=${decision.boundaryUtcMs} reason=${decision.reason}"
                    )
                )
                return true
            }
            CloudSegmentOverlapPlanner.AudioRoute.PUBLIC,
            CloudSegmentOverlapPlanner.AudioRoute.LEGACY -> Unit
        }
        return false
    }

    fun requestedSeekTimeMs(): Long = requestedSeekTime

    private fun matchesPendingSeek(playingFileUtcMs: Long): Boolean {
        return failedSeekUtc != null && failedSeekUtc == playingFileUtcMs
    }
}
