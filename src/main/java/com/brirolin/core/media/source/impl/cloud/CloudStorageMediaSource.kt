/*
 * Plays or downloads cloud-stored recordings for one device. It fetches segments through
 * ObjectStorageService, either by stepping time in 5 s units or by walking an ordered file list,
 * and feeds the bytes to a CloudDecodeThread. Decoded frames then pass through seek-trim,
 * seek-preroll, segment-overlap and end-boundary gates before they reach public or private
 * observers. A seek goes through seek(), seekLocked(), beginPlaybackSeek() and seekInternal();
 * each download result moves on through seekNext(), schedulePrefetch() or failPlaybackSeek().
 * Shared state is guarded by lock, and storage and decode callbacks carry a PlaybackOperationToken
 * (flow counter plus seek-gate generation), so callbacks from an older flow or a failed seek are
 * dropped. The end of a source goes through onSourceComplete() and a delayed terminal check that
 * emits an End frame.
 */
package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.core.media.source.impl.cloud.CloudSegmentOverlapPlanner.VideoRoute
import com.brirolin.iot.core.cloud.storage.ObjectStorageService
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudDecodeThread
import com.tg.data.media.OnCloudDecodeEmptyListener
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import com.brirolin.core.data.structure.Ret
import com.tg.data.media.OnCloudDecodeListener
import android.os.Looper
import com.brirolin.core.media.source.impl.Speed
import kotlin.math.max
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.data.statistics.Statistics
import kotlin.jvm.JvmOverloads
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.manage.DeviceTimezone
import java.util.Calendar
import com.google.gson.annotations.SerializedName
import com.tg.app.activity.base.TGLiveCloudMetricsDataSourceScene

open class CloudStorageMediaSource @JvmOverloads constructor(
    private val context: Context,
    _deviceId: String,
    private val fileSourceEnabled: Boolean = false,
) : MediaSource() {
    /**
     * DOWNLOAD sends every decoded frame through downloadSegmentRouter and makes
     * computeFetchDelay() return 0, so the next segment is fetched at once. PLAYBACK paces
     * fetching against render progress and applies the overlap, seek and end-boundary gates.
     */
    enum class ConsumptionMode {
        PLAYBACK,
        DOWNLOAD,
    }

    /**
     * Most of these callbacks are posted to the main looper through postStatusCallback(), which
     * drops them if the flow counter has moved on by the time they run. onDataSourceChanged is
     * posted without that check, and onInitSuccess is called straight from the decryption-key
     * response.
     */
    interface ObtainStatusObserver {
        fun onComplete()

        fun onDataSourceChanged(dataSource: DataSource)

        fun onError(time: Long, code: Int, message: String)

        fun onInitSuccess() {}

        fun onStart(time: Long)

        fun onSuccess(time: Long)
    }

    private var seekRequested = false
    private var seekCompleted = false
    private var seekPrerollPlanner: CloudSeekPrerollPlanner? = null
    private var exactSeekPlanner: CloudPlaybackExactSeekPlanner? = null
    /**
     * In file mode this counts task ids: enqueueNextFile() pre-increments it, so after
     * seekLocked() resets it to 0 the first file gets id 1, the next id 2, and so on.
     */
    private var lastDataTime = 0L
    /**
     * Used only by retryDownloadWithBackoff(): it sets the retry delay and is reset to 0 once
     * DEFAULT_RETRY_COUNT attempts are used.
     */
    private var retryCount = 0
    @set:JvmName("assignObtainStatusObserver")
    var obtainStatusObserver: ObtainStatusObserver? = null

    @Volatile
    private var playbackSeekStateConsumer: Consumer<CloudPlaybackSeekState>? = null
    /**
     * Created lazily by runDownloadTask() with an observer bound to that task's token.
     * seekLocked() and stopThread() destroy it so that the next flow gets a service whose
     * callbacks carry the new token.
     */
    private var objectStorageService: ObjectStorageService? = null

    @Volatile
    private var downloadActive = false
    private var started = false
    private var paused = false
    private var released = false
    private var seeking = false

    /**
     * Holds the request time (time mode) or task id (file mode) of the download being processed.
     * Storage callbacks compare their taskId with it and ignore results for any other request.
     */
    @Volatile
    internal var currentDownloadTime = 0L
    private var startPlaybackTime = 0L
    private var lastPlaybackTime = 0L
    private var lastDecodeTime = 0L
    private var currentPlaybackTime = 0L

    @Volatile
    private var pendingSeekTime: Long? = null
    private var seekContext: SeekContext? = null
    private var decodeStarted = false
    private var decodeThread: CloudDecodeThread? = null
    private var obtainThread: Thread? = null
    private var obtainLooping = false
    private var consumeThread: Thread? = null
    private var downloadThreadTask: LooperRunnable? = null
    private var consumeLooping = false
    @set:JvmName("assignDataSource")
    var dataSource: DataSource? = null
    /**
     * dataSourceStartTime and fileNames are not read by any code in this class.
     */
    private var dataSourceStartTime = 0L
    private var fileNames: List<String>? = null

    /**
     * True from the moment the storage service accepts an enqueue until the download succeeds or
     * fails. While it is set, seekNext() reports success without requesting anything, so only one
     * download is outstanding at a time.
     */
    @Volatile
    private var downloadPending = false

    /**
     * Set by stopThread(). While set, seekInternal() and prefetching do nothing.
     * enableProduce(true) restarts the threads when it is set, and seekLocked() clears it through
     * resetDownloadState().
     */
    @Volatile
    private var endReached = false

    @Volatile
    private var decodeEmpty = false
    /**
     * The secondary constructor assigns this; the primary one leaves PLAYBACK.
     */
    internal var consumptionMode = ConsumptionMode.PLAYBACK
    /**
     * Consecutive 404 failures before onDownloadFailure tells the observer the file was not found;
     * change it with setFileNotFoundThreshold().
     */
    private var fileNotFoundThreshold = DEFAULT_FILE_NOT_FOUND_THRESHOLD
    private val pendingFileNames: LinkedList<String> = LinkedList()
    /**
     * Holds prefetch runnables and download retries. pause(), setSpeed(), stopThread() and
     * failPlaybackSeek() empty it, which cancels any fetch already scheduled.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards the flow counter, seek-gate transitions, download flags and render progress. Storage
     * and decode callbacks run holding it, and it is reentrant, so methods called from those
     * callbacks may lock again.
     */
    internal val lock = Any()
    private val decodeLock: Any = Any()
    /**
     * Counts downloaded files handed to the decoder: onDownloadSuccess() enqueues a file and
     * finishCurrentDownload() completes one. hasPending() stops the terminal end check and
     * missing-segment recovery while data is still waiting to be decoded.
     */
    private val decodeBacklog = CloudPlaybackDecodeBacklog()
    /**
     * requestedTimes is not touched by any method shown here.
     */
    private val requestedTimes: LinkedHashSet<Long> = LinkedHashSet()
    /**
     * Maps file-mode task ids to file paths. Time-mode tasks have no entry, so a lookup miss is
     * how runDownloadTask() and onDownloadSuccess() tell the two modes apart. It is cleared on
     * each file-mode seek and on stop.
     */
    private val fileNameByTime = ConcurrentHashMap<Long, String>()
    private val obtainHandler: Handler = Handler(Looper.getMainLooper())
    private val decodeHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Only ever holds the single delayed terminal end check; scheduleTerminalEndCheck() and
     * onDownloadSuccess() clear it first.
     */
    private val endCheckHandler = Handler(Looper.getMainLooper())
    private val downloadTasks: LinkedBlockingQueue<DownloadTask> = LinkedBlockingQueue()

    @Volatile
    private var playbackState: String = ""
    private var firstFrameTime = 0L
    private var lastFrameTime = 0L
    private var playbackSeekTarget = 0L
    private var playbackEndTime = 0L
    /**
     * One trim state per frame subType (channel), created on demand by channelStateFor() and
     * cleared for every new seek in clearTrimState().
     */
    internal val channelTrimStates = ConcurrentHashMap<Int, SeekTrimChannelState>()
    internal val seekGate = CloudPlaybackSeekGate()

    @Volatile
    private var seekVideoReady = false

    @Volatile
    private var seekAudioReady = false
    private val segmentOverlapPlanner = CloudSegmentOverlapPlanner()
    private val downloadSegmentRouter = CloudDownloadSegmentRouter()
    /**
     * Reset with the source end time only while the end-boundary feature is enabled, otherwise
     * with null.
     */
    internal val endBoundaryGate = CloudPlaybackEndBoundaryGate()
    private val seekRecoveryPolicy = CloudPlaybackSeekRecoveryPolicy()
    @set:JvmName("assignTimeZone")
    var timeZone = TimeZone.getDefault()
    /**
     * Never assigned in this class, so the start tolerance in runDownloadTask() is only the fixed
     * 10 seconds.
     */
    private var startToleranceSeconds = 0
    private var sourceLabel: String = ""
    private val onDecodeEmptyListener: OnCloudDecodeEmptyListener
        get() = emptyDecodeListener

    /**
     * Runs on the main looper when posted by seekInternal(), or under lock when taken by
     * LooperRunnable. Each failure path clears downloadActive and fails the seek with the task's
     * own generations, so a stale task cannot fail a newer seek.
     */
    fun runDownloadTask(task: DownloadTask) {
        // Set before any check so that the storage callbacks for this request find a matching
        // currentDownloadTime.
        currentDownloadTime = task.requestTimeOrId
        TGLog.i(
            TAG,
            "[$mode][$deviceId][Obtain-Looping] take currentDownloadTime=$currentDownloadTime " +
                "explicitFile=${fileNameByTime[currentDownloadTime]} " +
                describeQueueState(),
        )
        val operationToken = task.operationToken
        val source = dataSource
        if (null == source) {
            downloadActive = false
            failPlaybackSeek("missing-data-source", operationToken.seekGeneration, operationToken.flowGeneration)
            TGLog.e(TAG, "[$mode][$deviceId][Obtain-Looping] no Data-source found !")
            return
        }

        val fileName = fileNameByTime[currentDownloadTime]
        val ossId = source.ossId
        val startTime = source.startTime
        val endTime = source.endTime
        if (TextUtils.isEmpty(ossId)) {
            downloadActive = false
            failPlaybackSeek("empty-oss-id", operationToken.seekGeneration, operationToken.flowGeneration)
            TGLog.e(TAG, "[$mode][$deviceId][Obtain-Looping] empty oss id")
            return
        }
        // Without an explicit file, the requested time must lie inside the source range plus tolerances.
        if (fileName == null && (
                currentDownloadTime < (startTime ?: 0L) - 10 * MILLIS_PER_SECOND - startToleranceSeconds * MILLIS_PER_SECOND ||
                    currentDownloadTime >= (endTime ?: 0L) + END_TOLERANCE_MS
                )
        ) {
            downloadActive = false
            failPlaybackSeek("invalid-download-time", operationToken.seekGeneration, operationToken.flowGeneration)
            TGLog.e(TAG, "[$mode][$deviceId][Obtain-Looping] seek time not valid")
            return
        }

        // One service per flow: later tasks of the same flow reuse it, and its observer keeps the
        // token of the task that created it.
        if (objectStorageService == null) {
            objectStorageService = ObjectStorageService(
                context,
                deviceId,
                createOssObserver(operationToken),
            )
            downloadPending = false
            TGLog.i(
                TAG,
                "[$mode][$deviceId][Obtain-Looping] create service flow=" +
                    "${operationToken.flowGeneration} seek=${operationToken.seekGeneration}.",
            )
        }
        // The current zone is pushed on every task because onTimezoneResponse() may replace
        // timeZone after the service was created.
        objectStorageService?.timeZone = timeZone
        // A file-mode task asks for the named file under its counter id; a time-mode task asks by
        // time. A false result leaves downloadPending false, so seekNext() does not wait on a
        // request that was never queued.
        downloadPending = if (fileName != null) {
            objectStorageService?.enqueueFile(ossId ?: "", fileName, currentDownloadTime) ?: false
        } else {
            objectStorageService?.enqueue(ossId ?: "", currentDownloadTime) ?: false
        }
        if (downloadPending) {
            if (fileName != null)
                TGLog.i(TAG, "[$mode][$deviceId][ObtainStatusObserver] onStart, file=$fileName taskId=$currentDownloadTime")
            else
                TGLog.i(TAG, "[$mode][$deviceId][ObtainStatusObserver] onStart, ${currentDownloadTime.asTime(timeZone)}")
        } else {
            TGLog.e(TAG, "[$mode][$deviceId][Obtain-Looping] oss not init success")
        }
    }

    /**
     * Returns true when the audio frame is consumed here. With an exact-seek planner, audio is
     * passed on (false) only if the planner allows it in the current generation and does not mark
     * it private; private audio goes to the seek audio observer, and all other audio is swallowed.
     * Without that planner, the preroll planner may take internal audio; otherwise the frame
     * continues.
     */
    fun interceptAudioFrame(root: AVFrames): Boolean {
        val exactSeekPlanner = exactSeekPlanner
        if (null != exactSeekPlanner) {
            if (isPlaybackSeekGeneration(exactSeekPlanner.generation) && exactSeekPlanner.allowAudio(root)) {
                if (!exactSeekPlanner.privateAudio(root.subType)) {
                    return false
                }
                root.isPlaybackInternalOnly = true
                root.isPlaybackPreroll = false
                notifyPlaybackSeekAudioFrame(
                    MediaSource.PlaybackSeekFrame(MediaFrame(root), exactSeekPlanner.generation),
                )
            }
            return true
        }
        val prerollPlanner = seekPrerollPlanner ?: return false
        if (isPlaybackSeekGeneration(prerollPlanner.generation) && prerollPlanner.shouldRouteInternalAudio(root)) {
            root.isPlaybackInternalOnly = true
            root.isPlaybackPreroll = false
            notifyPlaybackSeekAudioFrame(
                MediaSource.PlaybackSeekFrame(MediaFrame(root), prerollPlanner.generation),
            )
            return true
        }
        return false
    }

    /**
     * Compares the flow counter, not a time, with the argument.
     */
    fun isCurrentDownload(operationTime: Long): Boolean {
        synchronized(lock) { return currentPlaybackTime == operationTime }
    }

    /**
     * Open so a subclass can supply a different decoder; startDecodeThread() calls it on each
     * start.
     */
    open fun createCloudDecodeThread(): CloudDecodeThread {
        return CloudDecodeThread()
    }

    fun currentPlaybackSeekGeneration(): Long = seekGate.generation()

    fun isPlaybackSeekGeneration(generation: Long): Boolean =
        seekGate.generation() == generation

    /**
     * Returns true when the frame must not reach public output. Download mode defers to
     * downloadSegmentRouter, and timelapse frames bypass overlap handling. Otherwise the overlap
     * planner decides: PUBLIC records the boundary gap on the frame and lets it through, DROP
     * discards it, LEGACY passes it unchanged, and any other route decodes it privately as preroll
     * through the seek video observer.
     */
    fun routeVideoFrameBySegment(root: AVFrames): Boolean {
        if (consumptionMode == ConsumptionMode.DOWNLOAD) {
            return shouldDropForDownloadSegment(root, true)
        }
        if (root.isTimelapse || root.timelapseSpeed > 1) return false
        val decision = segmentOverlapPlanner.onVideoFrame(
            root,
            getCurrentPlaybackTime(),
            hasPlaybackSeekVideoObserver(),
        )
        when (decision.route) {
            VideoRoute.PUBLIC -> {
                root.playbackSegmentBoundaryGapMs = decision.publicGapMs
                if (decision.publicGapMs > 0L)
                    TGLog.i(
                        TAG,
                        "[$mode][$deviceId][segment-overlap][public-cutover] " +
                            "segment=${root.playbackSegmentOrdinal} subType=${root.subType}" +
                            " utc=${root.starterUtcTimestamp} boundary=${decision.boundaryUtcMs}" +
                            " publicGapMs=${decision.publicGapMs} reason=${decision.reason}",
                    )
            }

            VideoRoute.DROP -> {
                TGLog.w(
                    TAG,
                    "[$mode][$deviceId][segment-overlap][video-drop] " +
                        "segment=${root.playbackSegmentOrdinal} subType=${root.subType}" +
                        " utc=${root.starterUtcTimestamp} boundary=${decision.boundaryUtcMs}" +
                        " reason=${decision.reason}",
                )
                return true
            }

            VideoRoute.LEGACY -> return false

            else -> {
                root.isPlaybackInternalOnly = true
                root.isPlaybackPreroll = true
                TGLog.i(
                    TAG,
                    "[$mode][$deviceId][segment-overlap][video-decode-only] " +
                        "segment=${root.playbackSegmentOrdinal} subType=${root.subType}" +
                        " utc=${root.starterUtcTimestamp} boundary=${decision.boundaryUtcMs}" +
                        " reason=${decision.reason}",
                )
                notifyPlaybackSeekVideoFrame(
                    MediaSource.PlaybackSeekFrame(
                        MediaFrame(root),
                        seekGate.generation(),
                    ),
                )
                return true
            }
        }
        return false
    }

    /**
     * Turning production off stops the source. Turning it on after a stop (endReached) rebuilds
     * the download and decode threads through restartThread().
     */
    override fun enableProduce(enabled: Boolean) {
        super.enableProduce(enabled)
        if (!produceEnabled) {
            stop()
            return
        }

        if (endReached) restartThread()
    }

    fun getCurrentPlaybackTime(): Long = synchronized(lock) { currentPlaybackTime }

    /**
     * Both generations are read in one lock hold, so the pair always describes a single moment;
     * tokens built this way are what isCurrentFlow() compares later.
     */
    fun snapshotOperationToken(): PlaybackOperationToken =
        synchronized(lock) { PlaybackOperationToken(currentPlaybackTime, seekGate.generation()) }

    companion object {
        /**
         * Error codes passed to ObtainStatusObserver.onError: 1281 for download errors, 1283 when
         * seek trimming dropped everything, and 1284 as the default for failPlaybackSeek().
         */
        const val ERROR_CODE_DECODE_ERROR = 1282
        const val ERROR_CODE_DOWNLOAD_ERROR = 1281
        const val ERROR_CODE_SEEK_FAILED = 1284
        const val ERROR_CODE_SEEK_TRIM_EMPTY = 1283
        const val TAG = "_MediaSource_Cloud_"
        /**
         * Compared with storage failure codes; only this code starts missing-segment recovery and
         * the file-not-found counting.
         */
        const val NOT_FOUND_CODE = 404
        const val NORMAL_TIMELAPSE_SPEED = 1
        /**
         * Retry budget of retryDownloadWithBackoff(); attempt n waits RETRY_DELAY_MS * n.
         */
        const val DEFAULT_RETRY_COUNT = 5
        const val DEFAULT_FILE_NOT_FOUND_THRESHOLD = 5
        const val MILLIS_PER_SECOND = 1000L
        /**
         * How far past the source end a time-mode request is still accepted by runDownloadTask().
         */
        const val END_TOLERANCE_MS = 5000L
        const val RETRY_DELAY_MS = 500L
        const val DEFAULT_SEEK_RETRY_COUNT = 5
        const val START_TOLERANCE_MS = 10000L
        /**
         * Delay before checkTerminalEnd() runs; a decode or download event arriving in that time
         * can cancel or postpone it.
         */
        const val END_CHECK_DELAY_MS = 500L

        const val DEFAULT_RETRY_DELAY_MS = 500L

        const val TEN_SECONDS_MS = 10000L

        private const val DEFAULT_PREFETCH_DELAY_MS = 500L

        const val SHORT_INTERVAL_MS = 1_000L

        /**
         * Look-ahead handed to CloudPlaybackPrefetchPolicy.nextFetchDelayMs() by
         * computeFetchDelay().
         */
        const val PREFETCH_AHEAD_MS = 5_000L

        const val LONG_TIMEOUT_MS = 10_000L

        /**
         * Recheck interval a prefetch runnable falls back to when computeFetchDelay() gives null
         * while the seek gate is still active.
         */
        const val RECOVERY_RECHECK_MS = 500L

        const val ONE_SECOND_MS = 1000L

        /**
         * Length of one time-mode segment: seekNext() requests currentDownloadTime + 5000, and
         * isSegmentListExhausted() stops when that reaches the source end.
         */
        const val DOWNLOAD_STEP_MS = 5000L

        private const val TAG_LOG = "_MediaSource_Cloud_"

        private const val DEFAULT_PRELOAD_SECONDS = 5
    }

    /**
     * Set through observePlaybackSeekState() and read only inside posts to callbackHandler, so
     * consumers receive seek states on the main looper.
     */
    @Volatile
    internal var seekStateConsumer: Consumer<CloudPlaybackSeekState>? = null

    /**
     * Set by markTrimCompleted() once a visible frame has passed after a seek; it keeps
     * handleAllDataDropped() from reporting an empty trim.
     */
    var seekPending = false

    /**
     * Set whenever seek trimming or a preroll flush holds back a frame, video included.
     * handleAllDataDropped() needs it set before it reports that everything was trimmed.
     */
    var audioTrimDropped = false

    @Volatile
    var isPaused = false

    @Volatile
    var playbackStarted = false

    @Volatile
    private var cloudSeekPrerollEnabled = false

    @Volatile
    private var playbackEndBoundaryEnabled = false

    /**
     * schedulePrefetch() sets it when it chooses a delay and returns early while it is set, so a
     * flow has at most one prefetch runnable pending.
     */
    var firstFrameSeen = false

    /**
     * Set by markSeekCompleted() after the source has been fully traversed. It then blocks
     * seekInternal() and prefetching and allows notifyCompletionIfNeeded() to fire.
     */
    var isStarted = false

    /**
     * Makes onComplete fire at most once per seek; resetSeekState() clears it.
     */
    var completionNotified = false

    var isFinished = false

    /**
     * UTC of the first visible frame after the seek. It is the fallback base for the fetch delay
     * and the render cursor while pendingSeekUtc is still 0.
     */
    var defaultStartMs = 0L

    /**
     * Highest visible frame UTC dispatched so far; computeFetchDelay() and
     * retryPlaybackFromLastUtc() measure from it.
     */
    var currentTimeMs = 0L

    /**
     * Highest UTC the renderer has reached on the timeline in the current generation; it only
     * grows, through maxOf, until the next seek resets it.
     */
    var pendingSeekUtc = 0L

    var operationCounter = 0L

    /**
     * Holds the seek-gate generation of the seek that failed, not a time; null while the current
     * seek has not failed. isSeekTerminal() and matchesPendingSeek() compare generations with it.
     */
    @Volatile
    var failedSeekUtc: Long? = null

    /**
     * A 404 parked during an active seek. While it is set, seekInternal(), seekNext() and
     * prefetching hold back until handleMissingSegment() settles it.
     */
    private var pendingRecovery: PendingMissingRecovery? = null

    /**
     * One-shot guard for notifyError(), so a failed generation reports onError once.
     */
    var decodeRestartPending = false

    /**
     * Trimming applies only to timelapse sources with files and only after a positive seek target
     * is set.
     */
    fun isSeekTrimActive(): Boolean {
        return shouldTrimTimelapseFilesBySeekTime() && requestedSeekTime > 0
    }

    /**
     * Called for each new seek generation, so no gate or planner state from the previous seek
     * survives.
     */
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

        // A new starter UTC means a new file whose timestamps restart, so the base is moved. Frame
        // UTC is starter + (timestamp - first timestamp): with starter 1_000_000 and first
        // timestamp 40, a frame at timestamp 2_040 maps to 1_002_000.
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
        // Example with seek 1_000_000 and the default window of 3000: a key frame at 1_001_500
        // opens the gate at once, non-key frames up to 1_003_000 are dropped while waiting for
        // one, and after 1_003_000 the first key frame opens the gate as a fallback.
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

    /**
     * Audio waits on this: shouldPassAudioFrame() drops audio until some video channel has opened
     * its gate.
     */
    fun anyChannelOpened(): Boolean {
        return channelTrimStates.values.any { it.gateOpened }
    }

    val isCloudSeekPrerollEnabled: Boolean
        get() = cloudSeekPrerollEnabled

    val isPlaybackEndBoundaryEnabled: Boolean
        get() = playbackEndBoundaryEnabled

    override fun isPlaybackResumeGateActive(): Boolean = seekGate.isBlocking()

    /**
     * Matches when the given generation is the one recorded as failed.
     */
    override fun isPlaybackSeekFailed(generation: Long): Boolean {
        val failed = failedSeekUtc
        return failed != null && failed == generation
    }

    /**
     * Active while an exact-seek planner exists and the gate still blocks, or while the preroll
     * planner waits for the target frame to render.
     */
    override fun isPlaybackSeekPrerollActive(): Boolean {
        return (exactSeekPlanner != null && seekGate.isBlocking()) ||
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

    /**
     * Reports ERROR_CODE_SEEK_TRIM_EMPTY only when trimming is active, something was dropped, no
     * visible frame completed the trim and no channel gate opened. The callback is posted against
     * the current flow and is dropped if a new seek starts first.
     */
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
                ERROR_CODE_SEEK_TRIM_EMPTY,
                "Seek trimmed all data",
            )
        }
        return true
    }

    /**
     * The two conditions exclude each other on isTimelapseWithFiles(), so at most one planner is
     * set: exact seek for ordinary playback, preroll for timelapse file lists. Both need a
     * positive target and a seek video observer, and any condition that fails leaves that planner
     * null.
     */
    fun prepareSeekPlanners(generation: Long) {
        exactSeekPlanner = if (
            consumptionMode == ConsumptionMode.PLAYBACK &&
            fileSourceEnabled &&
            hasPlaybackSeekVideoObserver() &&
            !isTimelapseWithFiles(dataSource) &&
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
            isTimelapseWithFiles(dataSource) &&
            requestedSeekTime > 0
        ) {
            CloudSeekPrerollPlanner(requestedSeekTime, generation).also {
                TGLog.i(TAG, "[${getDeviceId()}][seek-preroll][enabled] target=${requestedSeekTime.asTime(timeZone)}, generation=$generation")
            }
        } else {
            null
        }
    }

    /**
     * Example: with endTime 200_000, download times from 195_000 on count as near the end. A
     * missing end time reads as 0, so any non-negative time counts.
     */
    fun isPlaybackNearEnd(): Boolean = currentDownloadTime + 5000 >= (dataSource?.endTime ?: 0L)

    var decodeWorker: Thread? = null

    /**
     * Keeps startDecodeThread() from starting a second decoder; stopDecodeThread() clears it.
     */
    var decodeRunning = false

    /**
     * Filled asynchronously by the decryption-key query from init. While it is empty,
     * startDecodeThread() refuses to start and fails an active seek.
     */
    @Volatile
    var decryptKey: String = ""

    /**
     * Seek target saved by pause() while the seek gate is active; resume() re-seeks to it. Values
     * of 0 or below mean nothing is saved, and resume() and stopThread() set it to -1.
     */
    var lastDownloadEnd = 0L

    /**
     * stopThread() without preserveSeek sets it to -1, which turns off trimming and both seek
     * planners until the next seek.
     */
    var requestedSeekTime = 0L

    /**
     * Length in ms of the strict key-frame window after the seek target;
     * setSeekTrimIFrameWindowMs() changes it.
     */
    var lastEndCheck = 3000L

    /**
     * Called on every new seek and on stop. The overlap and download routers are reset with flow
     * -1, and the end-boundary gate is armed with the source end only while that feature is
     * enabled.
     */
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

    internal fun observePlaybackSeekState(consumer: Consumer<CloudPlaybackSeekState>?) {
        seekStateConsumer = consumer
    }

    /**
     * Always returns false. It fails the seek only for the current generation and never while
     * paused, because a paused player cannot reach the target.
     */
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

    /**
     * While a seek is still gated, its target is kept so that resume() can start that seek again.
     * Emptying mainHandler cancels any scheduled prefetch or retry.
     */
    fun pause() {
        TGLog.i(TAG, "[${getDeviceId()}][pause] ")
        if (seekGate.isActive()) {
            val seekUtc = requestedSeekTime
            if (seekUtc > 0L) {
                lastDownloadEnd = seekUtc
            }
        }
        isPaused = true
        // Snapshot the token and the resume position under the lock.
        val snapshot = synchronized(lock) {
            firstFrameSeen = false
            // The resume position is the render cursor, or the first visible frame when nothing
            // has rendered yet.
            snapshotOperationToken() to (pendingSeekUtc.takeIf { it > 0L } ?: defaultStartMs)
        }
        // The recovery policy is armed with the paused generation, the download state and that
        // resume position.
        seekRecoveryPolicy.arm(snapshot.first.seekGeneration, false, true, playbackStarted, downloadActive, snapshot.second)
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun paused(): Boolean = isPaused

    override fun playbackDiscontinuityGeneration(): Long = seekGate.generation()

    /**
     * Gives the end time only for the current generation with the feature on; a non-positive or
     * missing end time gives null.
     */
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

    /**
     * Needs a decryption key: without one it reports an error to the source listener and fails an
     * active seek. The overlap and download routers are reset to the current flow so that frames
     * of the new decoder start clean.
     */
    fun startDecodeThread() {
        if (decodeRunning) return
        if (TextUtils.isEmpty(decryptKey)) {
            TGLog.i(TAG, "[${getDeviceId()}][startDecodeThread] failed, decryptKey empty")
            sourceObtainStatusListener?.accept(Ret.error(-1, "empty decryption key"))
            if (playbackSeekLifecycleActive()) {
                failPlaybackSeek("empty-decryption-key", errorMessage = "Empty video decryption key")
            }
            return
        }
        // Every listener callback below runs through runIfCurrentFlow() with this token, so output
        // from a decoder started for an older flow or a failed seek is logged and ignored.
        val operationToken = snapshotOperationToken()
        segmentOverlapPlanner.reset(operationToken.flowGeneration)
        downloadSegmentRouter.reset(operationToken.flowGeneration)
        decodeThread = createCloudDecodeThread().apply {
            setListener(object : OnCloudDecodeListener {
                override fun onCloudDecodeFileStart() {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-file-complete",
                        FileStartTask(this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeFileError() {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-file-error",
                        FileErrorTask(this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeVideoData(frames: AVFrames?) {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-video",
                        VideoDispatchTask(frames, operationToken, this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeAudioData(frames: AVFrames?) {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-audio",
                        AudioDispatchTask(frames, operationToken, this@CloudStorageMediaSource),
                    )
                }

                override fun onCloudDecodeTimelapseInfoChanged(isTimelapse: Boolean, timelapseSpeed: Int) {
                    runIfCurrentFlow(
                        operationToken,
                        "decode-timelapse-info",
                        TimelapseChangeTask(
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
                    DecodeEmptyNotifier(this@CloudStorageMediaSource),
                )
            }
            // The key is set before resume() so that the first data the decoder sees can be
            // decrypted.
            setDesKey(decryptKey)
            resume()
        }
        decodeWorker = Thread(decodeThread).also { it.start() }
        TGLog.i(TAG, "[${getDeviceId()}][startDecodeThread] ")
        // Set only after the worker has started, so an early return above leaves it false and a
        // later call can try again.
        decodeRunning = true
    }

    /**
     * Taken only inside lock by seek(), so the lock order is always lock, then seekLock.
     */
    private val seekLock = Any()

    private val callbackHandler = Handler(Looper.getMainLooper())

    /** Delayed seek task */
    private var deferredTask = -1L

    /* ---- Data download related parameters ---- */
    private var downloadTask: LooperRunnable? = null

    private var downloadThread: Thread? = null

    /** Reserved seconds set by [setSeekReservedSecond]. */
    private var fileNotFoundLimit = 0

    private var lastEndCheck_value = 0L

    override fun shouldPublishPlaybackUtc(timestampMs: Long): Boolean =
        shouldPublishPlaybackUtc(timestampMs, seekGate.generation())

    /**
     * Audio stays muted while the seek gate blocks and whenever the overlap planner rejects it for
     * the current flow.
     */
    override fun shouldRenderPlaybackAudio(): Boolean =
        !seekGate.isBlocking() && segmentOverlapPlanner.shouldRenderAudio(getCurrentPlaybackTime())

    /**
     * Runs [action] only while [generation] is the current discontinuity generation.
     * Returns true when the generation is still unchanged after the action.
     */
    override fun runForPlaybackDiscontinuityGeneration(generation: Long, action: () -> Unit): Boolean {
        // beginPlaybackSeek() changes the generation under this same lock, so no new seek can
        // start while action runs. A false result after the action means the action itself moved
        // the generation.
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
        // The thread runs LooperRunnable, which blocks on callbackQueue until stopDownloadThread()
        // clears running and interrupts it.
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

    /**
     * The whole seek runs under both locks; callers must not call seekLocked() without them.
     */
    fun seek(timeMs: Long) {
        synchronized(lock) {
            synchronized(seekLock) {
                seekLocked(timeMs)
            }
        }
    }

    /**
     * Sets the reserved seconds used on seek.
     */
    fun setSeekReservedSecond(second: Int) {
        // A value of 0 becomes 5 on the next time-mode seek.
        reservedSeconds = second
    }

    fun setFileNotFoundThreshold(threshold: Int) {
        fileNotFoundThreshold = threshold
    }

    /** Sets the I-frame trim window used on seek; negative values are clamped to 0. */
    fun setSeekTrimIFrameWindowMs(windowMs: Long) {
        lastEndCheck = windowMs.coerceAtLeast(0L)
        TGLog.i(TAG, "${logPrefix()}[seek-trim] set windowMs=$lastEndCheck")
    }

    fun seekTrimIFrameWindowMs(): Long = lastEndCheck

    /**
     * Turning the feature off drops the current preroll planner at once; turning it on takes
     * effect at the next prepareSeekPlanners().
     */
    fun setCloudSeekPrerollEnabled(enabled: Boolean) {
        cloudSeekPrerollEnabled = enabled
        if (!enabled) {
            seekPrerollPlanner = null
        }
        TGLog.i(TAG, "${logPrefix()}[seek-preroll][feature] enabled=$enabled")
    }

    /**
     * The gate is re-armed under lock, so frames checked afterwards use the new end or none.
     */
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

    /**
     * Stores a copy of the source and posts onDataSourceChanged with the caller's object, then
     * stops. That stop sets endReached, clears the seek target and the gate, and destroys the
     * storage service, so playback only resumes after a seek.
     */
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

    /**
     * Sets the source to play; [scene] labels it in the logs, and [preserveSeek] seeks the new
     * source to the pending seek target when that lies inside it.
     */
    fun setPlayerSource(dataSource: DataSource, preserveSeek: Boolean, scene: TGLiveCloudMetricsDataSourceScene) {
        sourceLabel = scene.name
        TGLog.i(TAG, "${logPrefix()}[setPlayerSource] scene=$sourceLabel preserveSeek=$preserveSeek")
        // Read before setDataSource(), because the stop inside it sets requestedSeekTime to -1.
        val target = requestedSeekTime
        setDataSource(dataSource)
        if (preserveSeek && target > 0L && isWithinSeekWindow(target)) {
            seek(target)
        }
    }

    /**
     * Order matters: a seek target saved by pause() restarts a full seek; otherwise a deferred
     * download task runs; otherwise a parked missing-segment recovery is settled, and only if
     * nothing is pending does prefetching restart.
     */
    fun resume() {
        TGLog.i(TAG, "${logPrefix()}[resume] target=$lastDownloadEnd deferredTask=$deferredTask")
        isPaused = false
        val pausedTarget = lastDownloadEnd
        // Cleared before seeking so that the seek's own state handling does not find a stale
        // paused target.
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
            schedulePrefetch("resume")
        }
    }

    /**
     * decodeRunning is reset so the next startDecodeThread() builds a fresh decoder; interrupt
     * failures are swallowed by runCatching.
     */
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
        schedulePrefetch("speed-changed")
    }

    fun shouldTrimTimelapseFilesBySeekTime(): Boolean = isTimelapseWithFiles(dataSource)

    /**
     * Renders from another generation are ignored, so a late frame from before a seek cannot mark
     * the new target as reached.
     */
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
    internal fun routeVideoFrame(frames: AVFrames): Boolean {
        // A planner from an older generation swallows the frame (true), whereas a stale preroll
        // planner below lets frames through (false).
        exactSeekPlanner?.let { planner ->
            if (isPlaybackSeekGeneration(planner.generation).not()) {
                return true
            }
            when (val route = planner.onVideo(frames)) {
                CloudPlaybackExactSeekPlanner.Route.DROP -> return true
                CloudPlaybackExactSeekPlanner.Route.PUBLIC -> return false
                // A private frame that is not preroll counts as visible: the first one fixes
                // defaultStartMs, each one raises currentTimeMs, and it completes the trim.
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
                        StringBuilder(logPrefix() + "[seek-preroll][fallback] subType="),
                        " reason=${decision.reason}"
                    ).toString()
                )
                return false
            }
            CloudSeekPrerollPlanner.Route.HANDOFF_PUBLIC -> {
                TGLog.i(
                    TAG,
                    SubTypeAppender.appendSubType(
                        frames,
                        StringBuilder(logPrefix() + "[seek-preroll][handoff-public] subType="),
                        "${frames.getTimestamp()} starterUtc=${frames.starterUtcTimestamp}"
                    ).toString()
                )
                return false
            }
            // INTERNAL flushes a batch the planner has held, which may start at the previous
            // I-frame before the target. Preroll items are decoded only; the rest become visible.
            CloudSeekPrerollPlanner.Route.INTERNAL -> Unit
        }

        val first = decision.frames.firstOrNull()
        val firstVisible = decision.frames.firstOrNull { it.preroll.not() }
        TGLog.i(
            TAG,
            SubTypeAppender.appendSubType(
                frames,
                StringBuilder(logPrefix() + "[seek-preroll][flush] generation=${planner.generation} subType="),
                " frames=${decision.frames.size} previousI=${first?.frameUtcMs?.asTime(timeZone)} target=${planner.targetUtcMs.asTime(timeZone)} firstVisible=${firstVisible?.frameUtcMs?.asTime(timeZone)}"
            ).toString()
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
        // The trim completes only if the batch holds at least one visible frame.
        if (firstVisible != null) {
            markTrimCompleted()
        }
        return true
    }

    /**
     * Routes an audio frame through the segment overlap planner.
     * Returns true when the frame was consumed or dropped here.
     */
    internal fun routeAudioFrame(frames: AVFrames): Boolean {
        if (consumptionMode == ConsumptionMode.DOWNLOAD) {
            return shouldDropForDownloadSegment(frames, false)
        }
        if (frames.isTimelapse() || frames.getTimelapseSpeed() > 1) {
            return false
        }
        val decision = segmentOverlapPlanner.onAudioFrame(frames, getCurrentPlaybackTime())
        when (decision.route) {
            // BUFFER audio can only play through a private renderer, so it is dropped when no seek
            // audio observer is registered.
            CloudSegmentOverlapPlanner.AudioRoute.BUFFER -> {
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
                        StringBuilder(logPrefix() + "[segment-overlap][audio-drop] segment=${frames.getPlaybackSegmentOrdinal()} subType="),
                        " utc=${frames.starterUtcTimestamp} boundary=${decision.boundaryUtcMs} reason=${decision.reason}"
                    ).toString()
                )
                return true
            }
            CloudSegmentOverlapPlanner.AudioRoute.PUBLIC,
            CloudSegmentOverlapPlanner.AudioRoute.LEGACY -> Unit
        }
        return false
    }

    fun requestedSeekTimeMs(): Long = requestedSeekTime

    /**
     * True when the given seek generation is the one recorded as failed.
     */
    private fun matchesPendingSeek(playingFileUtcMs: Long): Boolean {
        return failedSeekUtc != null && failedSeekUtc == playingFileUtcMs
    }

    // Asks the seek gate whether a playback UTC timestamp may be published and logs the gate's decision.
    internal override fun shouldPublishPlaybackUtc(timestampUtcMs: Long, expectedGeneration: Long): Boolean {
        val evaluation = seekGate.evaluate(timestampUtcMs, expectedGeneration)
        when (evaluation.decision) {
            // GATE_OPENED is the first publishable timestamp at or past the target. It publishes
            // OPENED with that position and may fire onComplete if the source has already
            // finished.
            CloudPlaybackSeekGate.PublishDecision.GATE_OPENED -> {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][open] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", target=").append(evaluation.targetUtcMs.asTime(timeZone))
                        .append(", generation=").append(evaluation.generation).toString()
                )
                publishPlaybackSeekState(
                    status = CloudPlaybackSeekState.Status.OPENED,
                    generation = evaluation.generation,
                    target = evaluation.targetUtcMs,
                    position = timestampUtcMs
                )
                notifyCompletionIfNeeded(evaluation.generation)
            }

            CloudPlaybackSeekGate.PublishDecision.PREROLL -> {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][preroll] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", target=").append(evaluation.targetUtcMs.asTime(timeZone)).toString()
                )
            }

            CloudPlaybackSeekGate.PublishDecision.NON_MONOTONIC -> {
                TGLog.w(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][drop-non-monotonic] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", lastPublished=").append(evaluation.lastPublishedUtcMs.asTime(timeZone)).toString()
                )
            }

            CloudPlaybackSeekGate.PublishDecision.STALE_GENERATION -> {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    SourceLogPrefix.append(this, StringBuilder("["), "")
                        .append(deviceId).append("][playback-seek-gate][drop-stale-timestamp] expected=")
                        .append(expectedGeneration).append(" current=").append(evaluation.generation).toString()
                )
            }

            CloudPlaybackSeekGate.PublishDecision.FAILED -> {
                TGLog.w(
                    "_MediaSource_Cloud_",
                    LogMessageBuilder.append(this, SourceLogPrefix.append(this, StringBuilder("["), ""), "][playback-seek-gate][blocked-failed] timestamp=")
                        .append(timestampUtcMs.asTime(timeZone)).append(", target=").append(evaluation.targetUtcMs.asTime(timeZone)).toString()
                )
            }

            else -> Unit
        }
        // The gate's publish flag is returned whatever branch logged above.
        return evaluation.publish
    }

    /**
     * Counts consecutive 404s. Configuration success, download success and reaching the threshold
     * reset it.
     */
    private var fileNotFoundCount: Int = 0

    private var awaitingDownloadAck = false

    /**
     * Non-null puts the source in file mode, holding the files still to fetch; enqueueNextFile()
     * takes the head. stopThread() sets it back to null, which restores time mode.
     */
    internal var fileModeFiles: MutableList<String>? = null

    /**
     * Set once the storage service reports a working configuration. seekNext() refuses to request
     * anything before that, and a download failure that arrives first fails the active seek.
     */
    @Volatile private var ossReady = false

    /**
     * Collects 404 entries between rate-limited statistics reports in onDownloadFailure().
     */
    private val notFoundLog = LinkedList<String>()

    /**
     * Terminal seek states already published; kept in insertion order and cut to the 16 most
     * recent.
     */
    private val emittedGenerations = LinkedHashSet<Long>()

    private val seekHandler = Handler(Looper.getMainLooper())

    private val seekStateHandler = Handler(Looper.getMainLooper())

    private var deferredSeekTime = -1L

    private var instance: String = Integer.toHexString(hashCode())

    /**
     * Both queries answer asynchronously: one fills decryptKey and reports onInitSuccess, the
     * other may replace timeZone.
     */
    init {
        deviceId = _deviceId
        TGLog.i("_MediaSource_Cloud_", SourceLogPrefix.build(this, StringBuilder("["), "").append(deviceId).append("][init] ").toString())
        DeviceInfoQuery.requireVideoDecryptionKey(deviceId) { resp -> onDecryptionKeyResponse(resp) }
        DeviceInfoQuery.requireTimezone(deviceId) { resp -> onTimezoneResponse(resp) }
    }

    /**
     * Reached only through the wrapper from createOssObserver(), so each method here runs holding
     * lock and only for the current, not-failed flow.
     */
    private val downloadObserver: Observer = object : Observer {
        override fun onConfiguredSuccess() {
            CloudLog.write(this@CloudStorageMediaSource,
                LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                "][onConfiguredSuccess] ",
                "_MediaSource_Cloud_")
            fileNotFoundCount = 0
            ossReady = true
        }

        override fun onConfiguredFailure(ret: Int, message: String) {
            TGLog.i("_MediaSource_Cloud_", LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "][").append(deviceId).append("][onConfiguredFailure] ").append(ret).append(", ").append(message).toString())
            synchronized(lock) {
                downloadActive = false
            }
            // A configuration failure during a seek fails that seek with the storage code; the
            // generic error callback below is only for failures outside a seek, or when failing
            // the seek was refused.
            if (playbackSeekLifecycleActive() &&
                failPlaybackSeek("oss-config-failed-$ret", errorCode = ret, errorMessage = message)
            ) {
                return
            }
            val playbackTime = getCurrentPlaybackTime()
            postStatusCallback(playbackTime) {
                ObtainNotifier.obtainErrorWithMessageNotifier(this@CloudStorageMediaSource, ret, message).run()
            }
        }

        override fun onDownloadStart(taskId: Long) {
            CloudLog.write(this@CloudStorageMediaSource,
                LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                "][onDownloadStart]",
                "_MediaSource_Cloud_")
            val playbackTime = getCurrentPlaybackTime()
            val downloadTime = currentDownloadTime
            postStatusCallback(playbackTime) {
                ObtainNotifier.obtainStartNotifier(this@CloudStorageMediaSource, downloadTime).run()
            }
        }

        // A result for a request other than currentDownloadTime is ignored. Time-mode results must
        // also lie inside the seek window. In file mode, a missing file name for the current id
        // skips to the next file.
        override fun onDownloadSuccess(data: ByteArray, taskId: Long) {
            val currentFile = fileNameByTime[currentDownloadTime]
            if (fileModeFiles != null) {
                if (taskId != currentDownloadTime) {
                    TGLog.i("_MediaSource_Cloud_", LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "][").append(deviceId).append("][onDownloadSuccess] NOTICE: NOT-THE-SAME-WE-WANT: taskId=").append(taskId).append(", expect ").append(currentDownloadTime).toString())
                    return
                }
                if (currentFile.isNullOrEmpty()) {
                    TGLog.w(
                        "_MediaSource_Cloud_",
                        DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                            "][onDownloadSuccess] files-mode but currentFile empty, taskId=").append(currentDownloadTime)
                            .append(", size=").append(data.size).append(", skip").toString()
                    )
                    synchronized(lock) { downloadActive = false }
                    seekNext()
                    return
                }
            } else {
                if (!isWithinSeekWindow(taskId)) {
                    TGLog.i("_MediaSource_Cloud_", DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["), "][onDownloadSuccess] ignore \"").append(asTime(taskId, timeZone)).append("\", not-within-data-source").toString())
                    return
                }
                if (taskId != currentDownloadTime) {
                    TGLog.i("_MediaSource_Cloud_", DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["), "][onDownloadSuccess] NOTICE: NOT-THE-SAME-WE-WANT: ").append(asTime(taskId, timeZone)).append(", expect ").append(asTime(currentDownloadTime, timeZone)).toString())
                    return
                }
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, deviceId, "cloud-file-download-success", asTime(currentDownloadTime, timeZone))
            fileNotFoundCount = 0
            // A pending end check is cancelled because fresh data is about to be decoded.
            endCheckHandler.removeCallbacksAndMessages(null)
            synchronized(lock) {
                downloadActive = false
                decodeBacklog.enqueueFile()
            }
            // Only time-mode playback of non-timelapse sources passes the task id along with the
            // data.
            if (consumptionMode == ConsumptionMode.PLAYBACK && fileModeFiles == null && dataSource?.tag != "timelapse") {
                decodeThread?.addData(data, taskId)
            } else {
                decodeThread?.addData(data)
            }
            downloadPending = false
            if (fileModeFiles != null) {
                TGLog.i("_MediaSource_Cloud_", LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "][").append(deviceId).append("][onDownloadSuccess] file: ").append(currentFile).append(" , size = ").append(data.size).append(", ").append(describeQueueState()).toString())
            } else {
                TGLog.i("_MediaSource_Cloud_", DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["), "][onDownloadSuccess] time: ").append(asTime(taskId)).append(" , size = ").append(data.size).toString())
            }
            val playbackTime = getCurrentPlaybackTime()
            val downloadTime = currentDownloadTime
            postStatusCallback(playbackTime) {
                ObtainNotifier.obtainSuccessNotifier(this@CloudStorageMediaSource, downloadTime).run()
            }
        }

        // The order of checks is: storage not ready, stale task, parking a 404 during a seek,
        // deferring while paused, failing the seek on other codes, then 404 and error reporting.
        // Every path that gets past those early returns ends in seekNext().
        override fun onDownloadFailure(downloadFailure: Int, message: String, taskId: Long) {
            if (!ossReady) {
                CloudLog.write(this@CloudStorageMediaSource,
                    LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                    "][onDownloadFailure] not init.",
                    "_MediaSource_Cloud_")
                synchronized(lock) { downloadActive = false }
                if (playbackSeekLifecycleActive()) {
                    failPlaybackSeek(
                        "oss-not-initialized-$downloadFailure",
                        errorCode = downloadFailure,
                        errorMessage = message.ifEmpty { "OSS not initialized" }
                    )
                    return
                }
                return
            }
            if (fileModeFiles != null) {
                if (taskId != currentDownloadTime) {
                    TGLog.i("_MediaSource_Cloud_", LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "][").append(deviceId).append("][onDownloadFailure] NOTICE: NOT-THE-SAME-WE-WANT: taskId=").append(taskId).append(", expect ").append(currentDownloadTime).toString())
                    return
                }
            } else {
                if (taskId != currentDownloadTime) {
                    TGLog.i("_MediaSource_Cloud_", DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["), "][onDownloadFailure]  NOTICE: NOT-THE-SAME-WE-WANT: ").append(asTime(taskId, timeZone)).append(", expect ").append(asTime(currentDownloadTime, timeZone)).toString())
                    return
                }
            }
            TGLog.i("_MediaSource_Cloud_", LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "][").append(deviceId).append("][onDownloadFailure] ").append(downloadFailure).append(", ").append(message).append(", ").append(asTime(taskId, timeZone)).append(", ").append(describeQueueState()).toString())
            synchronized(lock) {
                downloadActive = false
                downloadPending = false
                // The policy decides whether a 404 is parked as pendingRecovery (the first one is
                // kept). A parked 404 clears the prefetch flag, the task queue and scheduled
                // runnables, and cancelPendingSeekFlow() then decides whether this callback stops
                // here.
                if (CloudPlaybackMissingRecoveryPolicy.shouldReserve(
                        seekGate.isActive(),
                        downloadFailure == NOT_FOUND_CODE,
                        fileSourceEnabled,
                        endReached,
                        failedSeekUtc != null,
                        isPaused
                    )
                ) {
                    val token = PlaybackOperationToken(currentPlaybackTime, seekGate.generation())
                    if (pendingRecovery == null) {
                        pendingRecovery = PendingMissingRecovery(
                            operationToken = token,
                            requestTimeOrId = taskId
                        )
                    }
                    firstFrameSeen = false
                    callbackQueue.clear()
                    true
                } else false
            }.also { reserved -> if (reserved) mainHandler.removeCallbacksAndMessages(null) }.takeIf { it }?.also {
                if (cancelPendingSeekFlow("segment-not-found")) {
                    return
                }
            }
            // A seek that fails while paused is left to resume(), which retries from
            // lastDownloadEnd.
            if (isPaused && playbackSeekLifecycleActive()) {
                TGLog.i("_MediaSource_Cloud_", DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                    "][onDownloadFailure] defer while paused; resume will retry target=").append(lastDownloadEnd).toString())
                return
            }
            if (NOT_FOUND_CODE != downloadFailure && playbackSeekLifecycleActive()) {
                failPlaybackSeek("download-failed-$downloadFailure", errorMessage = if (TextUtils.isEmpty(message)) "$downloadFailure)" else "$downloadFailure, $message", errorCode = ERROR_CODE_DOWNLOAD_ERROR)
                return
            }

            if (NOT_FOUND_CODE == downloadFailure) {
                // A missing file that the policy classifies as a preroll probe is skipped quietly
                // and the next segment is requested.
                if (
                    CloudDownloadFailurePolicy.isPrerollProbe(
                        consumptionMode == ConsumptionMode.DOWNLOAD,
                        fileModeFiles == null,
                        downloadFailure,
                        taskId,
                        dataSource?.startTime ?: 0L,
                    )
                ) {
                    TGLog.i(
                        "_MediaSource_Cloud_",
                        DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                            "][download-preroll-missing] ")
                            .append(asTime(taskId, timeZone))
                            .toString()
                    )
                    seekNext()
                    return
                }

                notFoundLog.addLast(downloadFailure.toString() + ":" + asTime(taskId, timeZone))
                // Statistics are rate-limited: at most one report per 5 s, carrying the number of
                // 404s collected. lastFrameTime holds the time of the last report.
                if (System.currentTimeMillis() - lastFrameTime > 5000L) {
                    lastFrameTime = System.currentTimeMillis()
                    Statistics.create("client_media_control", "云录下载失败").ext("" + notFoundLog.size + "个文件不存在，最近一个为" + asTime(taskId, timeZone)).enqueue()
                    notFoundLog.clear()
                }

                // With the default threshold of 5, the fifth consecutive 404 resets the counter
                // and notifies not-found, but only if the download time is at or after the source
                // start. Either way the next segment is requested below.
                if (++fileNotFoundCount >= fileNotFoundThreshold) {
                    fileNotFoundCount = 0
                    TGLog.i("_MediaSource_Cloud_",
                        DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                            "][onDownloadFailure] onError: File not found for ").append(fileNotFoundThreshold).append(" times, ").append(asTime(currentDownloadTime, timeZone)).toString())
                    if (currentDownloadTime >= (dataSource?.startTime ?: 0L)) {
                        CloudLog.write(this@CloudStorageMediaSource,
                            LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                            "][onDownloadFailure] onError:     notify to observer",
                            "_MediaSource_Cloud_")
                        val playbackTime = getCurrentPlaybackTime()
                        val downloadTime = currentDownloadTime
                        postStatusCallback(playbackTime) {
                            ObtainNotifier.obtainNotFoundNotifier(this@CloudStorageMediaSource, downloadTime).run()
                        }
                        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "cloud-file-download-not-found", asTime(currentDownloadTime, timeZone).toString())
                    } else {
                        CloudLog.write(this@CloudStorageMediaSource,
                            LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                            "][onDownloadFailure] onError:     NOT notify because not under data-source",
                            "_MediaSource_Cloud_")
                    }
                }
            } else {
                val errorDetail = if (TextUtils.isEmpty(message)) "$downloadFailure)" else "$downloadFailure, $message"
                ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "cloud-file-download-error", "Error: $errorDetail")
                TGLog.i("_MediaSource_Cloud_", LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "][").append(deviceId).append("][onDownloadFailure] ").append(errorDetail).append(", ").append(asTime(currentDownloadTime, timeZone)).toString())
                val playbackTime = getCurrentPlaybackTime()
                val downloadTime = currentDownloadTime
                postStatusCallback(playbackTime) {
                    ObtainNotifier.obtainErrorCodeNotifier(this@CloudStorageMediaSource, downloadTime, errorDetail).run()
                }
            }
            seekNext()
        }
    }

    // region 解码线程专用回调
    internal val decodeListener = CloudDecodeListener(this)

    /**
     * Only posts to decodeHandler, so onCloudDecodeEmpty() runs on the main looper rather than on
     * the caller's thread.
     */
    internal val emptyDecodeListener = OnCloudDecodeEmptyListener {
        decodeHandler.post { onCloudDecodeEmpty() }
    }

    private val observerHandler = Handler(Looper.getMainLooper())

    private var trimWindowMs: Long = 0L

    // Seconds reserved before the seek target when aligning to a segment
    private var reservedSeconds: Int = 0

    /**
     * Returns true when the audio frame lies past the end boundary and is dropped.
     */
    fun skipAudioFrame(frames: AVFrames): Boolean {
        if (endBoundaryGate.audioDecision(frames.subType, frames.starterUtcTimestamp)
            == CloudPlaybackEndBoundaryGate.AudioDecision.PUBLIC
        ) {
            return false
        }
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][end-boundary][audio-drop] subType=${frames.subType} utc=${frames.starterUtcTimestamp} endExclusive=${dataSource?.endTime}${frames.timestamp}")
        return true
    }

    /**
     * Must be called with lock and seekLock held, as seek() does. The time must lie in [start,
     * end) of the current source. The seek then starts a new generation, renews the storage
     * service and the decoder, and prepares the planners before choosing time mode or file mode.
     */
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
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] tag=${dataSource?.tag} filesCount=${dataSource?.files?.size ?: 0} trimWindowMs=$lastEndCheck")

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
        // The seek opens a new flow: a stopped source runs again, and the storage service and the
        // decode thread are renewed so that their callbacks carry the new flow's token.
        synchronized(lock) {
            // A source stopped by setDataSource() or stop() is reopened here by clearing
            // endReached and the completion flags.
            if (endReached) resetDownloadState()
            objectStorageService?.destroy()
            objectStorageService = null
            downloadPending = false
        }
        stopDecodeThread()
        startDecodeThread()
        setSeeking(true)
        prepareSeekPlanners(seekGate.generation())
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

        // The list is reordered from the first span ending after the target, but only when every
        // file name parses; otherwise the files keep their given order and all are played.
        val targetMs = timeMs - reservedSeconds * MILLIS_PER_SECOND
        val spans = files.mapNotNull { parseFileSpan(it) }.sortedBy { it.startTimeMs }
        val orderedFiles = if (spans.size == files.size && spans.isNotEmpty()) {
            spans.drop(findSpanIndex(spans, targetMs)).map { it.path }.toMutableList()
        } else {
            files.toMutableList()
        }
        fileModeFiles = orderedFiles
        lastDataTime = 0L
        fileNameByTime.clear()
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][seek] enter-files-mode ${describeQueueState()}")
        // An empty list completes the source at once with a 404, which fails the seek while its
        // gate is still active.
        if (!enqueueNextFile()) {
            onSourceComplete(NOT_FOUND_CODE, "No file to play")
        }
    }

    /**
     * Does nothing after the seek failed, after the source completed, while stopped, or while a
     * missing segment is parked. Earlier posted download tasks are cancelled so only the newest
     * runs. While paused the id is kept for resume().
     */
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
            // Posted outside the lock, so runDownloadTask() runs later on the main looper and
            // rechecks the source itself.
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
            // Progress from another generation is ignored. Before the target, hidden renders
            // advance the cursor only when no preroll planner exists, because that planner renders
            // frames before the target on purpose.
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
    fun shouldPassAudioFrame(frames: AVFrames): Boolean {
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

    /**
     * Never retries while a missing segment is parked; otherwise the prefetch policy decides from
     * the gate, the feature flag, the planner, the renderer and the decode backlog.
     */
    private fun shouldAttemptSeekRecovery(seekGeneration: Long): Boolean {
        synchronized(lock) {
            if (pendingRecovery != null) return false
            return CloudPlaybackPrefetchPolicy.canAttemptSeekRecovery(
                seekGate.isActive(seekGeneration),
                fileSourceEnabled,
                seekPrerollPlanner != null,
                hasActivePlaybackRenderer(),
                decodeBacklog.hasPending(),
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

    /**
     * A failed response or a zone that cannot be formatted leaves the current timeZone unchanged.
     */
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

    /**
     * The prefetch flag is cleared only if no new flow has started, so a newer flow's scheduled
     * runnable stays counted.
     */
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
            // Returns from the whole method while nothing should be fetched: stopped, downloading,
            // paused, completed, a runnable already scheduled, a missing segment parked, or a
            // failed seek.
            if (endReached || downloadActive || isPaused || isStarted || firstFrameSeen || pendingRecovery != null || failedSeekUtc != null) {
                return
            }
            val token = PlaybackOperationToken(currentPlaybackTime, seekGate.generation())
            val recoveryEligible = shouldAttemptSeekRecovery(token.seekGeneration)
            // A null delay means at the upper bound. It turns into the default 500 ms only if
            // recovery is allowed, so a stalled seek still retries.
            val fetchDelayMs = computeFetchDelay() ?: DEFAULT_PREFETCH_DELAY_MS.takeIf { recoveryEligible }
            if (fetchDelayMs != null) {
                // The flag is set inside the lock before posting, so a concurrent call returns
                // early instead of scheduling a second runnable.
                firstFrameSeen = true
            }
            PrefetchSchedule(
                token = token,
                delayMs = fetchDelayMs,
                renderCursorUtcMs = pendingSeekUtc.takeIf { it > 0L } ?: defaultStartMs,
                recoveryEligible = recoveryEligible,
            )
        }

        // The stall counts only when recovery is allowed and a positive delay was chosen; a FAIL
        // decision clears the flag and fails the seek.
        val seekRecoveryDecision = seekRecoveryPolicy.arm(
            requestGeneration = schedule.token.seekGeneration,
            stalled = schedule.recoveryEligible && (schedule.delayMs ?: 0L) > 0L,
            gateBlocking = isPaused,
            endOfStream = endReached,
            seekInProgress = false,
            currentUtcMs = schedule.renderCursorUtcMs,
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
            // The runnable is posted only if the token is still current and its seek has not
            // failed; otherwise the flag is cleared for this flow.
            if (isCurrentFlow(schedule.token) && !matchesPendingSeek(schedule.token.seekGeneration)) {
                mainHandler.postDelayed(createFetchRunnable(schedule.token), fetchDelayMs)
            } else if (currentPlaybackTime == schedule.token.flowGeneration) {
                firstFrameSeen = false
            }
        }
    }

    /**
     * Handles a missing segment during seek recovery; returns false when no recovery applies.
     */
    private fun handleMissingSegment(reason: String): Boolean {
        val operationToken = snapshotOperationToken()
        if (!isSeekGateOpen(operationToken.seekGeneration)) return false
        synchronized(lock) {
            val pending = pendingRecovery
            when (
                CloudPlaybackMissingRecoveryPolicy.evaluatePending(
                    seekGate.isActive(operationToken.seekGeneration),
                    pending?.operationToken == operationToken && isCurrentFlow(operationToken),
                    endReached,
                    matchesPendingSeek(operationToken.seekGeneration),
                    pending?.requestTimeOrId == currentDownloadTime,
                    isPaused,
                    downloadActive,
                    decodeBacklog.hasPending(),
                )
            ) {
                // DROP clears a stale parked request and lets the caller continue; FAIL_CURSOR
                // fails the seek because the cursor moved; WAIT keeps the request parked.
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.DROP -> {
                    pendingRecovery = null
                    return false
                }
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.FAIL_CURSOR -> {
                    failPlaybackSeek("$reason-cursor-changed", operationToken.seekGeneration, operationToken.flowGeneration, NOT_FOUND_CODE, "Missing segment recovery cursor changed")
                    return true
                }
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.WAIT -> {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId][prefetch][seek-recovery] wait with missing cursor reserved reason=$reason")
                    return true
                }
                CloudPlaybackMissingRecoveryPolicy.PendingDecision.CONSUME -> {
                    // Continue below and issue a new recovery decision for this missing request.
                }
            }

            val recoveryTarget = PrefetchRecheckSnapshot(
                delayMs = 0L,
                renderCursorUtcMs = pendingSeekUtc.takeIf { it > 0L } ?: defaultStartMs,
                downloadInFlight = downloadActive,
            )

            when (
                seekRecoveryPolicy.requestImmediateFetch(
                    requestGeneration = operationToken.seekGeneration,
                    stalled = seekGate.isActive(operationToken.seekGeneration),
                    gateBlocking = isPaused,
                    endOfStream = endReached,
                    seekInProgress = recoveryTarget.downloadInFlight,
                    currentUtcMs = recoveryTarget.renderCursorUtcMs,
                )
            ) {
                CloudPlaybackSeekRecoveryPolicy.Decision.WAIT -> return true
                CloudPlaybackSeekRecoveryPolicy.Decision.FAIL -> {
                    failPlaybackSeek("$reason-budget-exhausted", operationToken.seekGeneration, operationToken.flowGeneration, NOT_FOUND_CODE, "File not found while seeking")
                    ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "cloud-file-download-not-found", currentDownloadTime.asTime(timeZone))
                    return true
                }
                // FORCE_FETCH clears the parked request and skips to the next segment. When
                // nothing follows, it fails the seek or checks whether it already failed, and logs
                // not-found in either case.
                CloudPlaybackSeekRecoveryPolicy.Decision.FORCE_FETCH -> {
                    TGLog.w(TAG, "[$instanceIdentity][$deviceId][prefetch][seek-recovery] skip missing segment reason=$reason")
                    pendingRecovery = null
                    if (!seekNext(operationToken.flowGeneration, NOT_FOUND_CODE, "File not found while seeking") &&
                        (failUnadvancedRecovery(operationToken, "$reason-source-exhausted", NOT_FOUND_CODE, "File not found while seeking") ||
                            isPlaybackBlockedSync(operationToken.seekGeneration))
                    ) {
                        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "cloud-file-download-not-found", currentDownloadTime.asTime(timeZone))
                    }
                    return true
                }
            }
        }
    }

    /**
     * Download-mode sources are built with fileSourceEnabled false, so no seek planner or
     * missing-segment recovery applies to them.
     */
    constructor(context: Context, deviceId: String, mode: ConsumptionMode) : this(context, deviceId, mode == ConsumptionMode.PLAYBACK) {
        consumptionMode = mode
    }

    private val isPlaybackMode: Boolean
        get() = consumptionMode == ConsumptionMode.PLAYBACK

    private var prefetchScheduled = false

    fun isPlaybackBlockedSync(sequence: Long): Boolean {
        synchronized(lock) {
            return isSeekTerminal(sequence)
        }
    }

    /**
     * Outside playback this returns 0, so the next segment is fetched at once. In playback it
     * measures how far dispatched frames lead the render cursor: cursor 1_000_000 and
     * currentTimeMs 1_004_000 give a 4000 ms lead, passed with the speed and the 5 s look-ahead.
     * Before any progress it returns 0.
     */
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

    /**
     * Fires onComplete at most once per seek, and only for the current, not-failed generation
     * after the gate opened and the source completed. With production disabled the callback is
     * skipped, but the end check is still scheduled.
     */
    fun notifyCompletionIfNeeded(seekGeneration: Long) {
        val token = snapshotOperationToken()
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

    /**
     * When it runs, the runnable rechecks the flow and the stop conditions under lock. A null
     * delay ends the loop until render progress schedules it again; a positive delay asks the
     * recovery policy; a zero delay fetches the next segment at once.
     */
    fun createFetchRunnable(token: PlaybackOperationToken): Runnable {
        return object : Runnable {
            override fun run() {
                val snapshot = synchronized(lock) {
                    if (!isCurrentFlow(token)) {
                        if (currentPlaybackTime == token.flowGeneration) {
                            firstFrameSeen = false
                        }
                        TGLog.i(
                            "_MediaSource_Cloud_",
                            "[${instanceIdentity}][${deviceId}][prefetch] drop stale runnable flow=${token.flowGeneration} seek=${token.seekGeneration}",
                        )
                        return
                    }
                    if (endReached || isPaused || isStarted || downloadActive || pendingRecovery != null || isSeekTerminal(token.seekGeneration)) {
                        firstFrameSeen = false
                        return
                    }
                    // While the seek gate is active, a null delay becomes a 500 ms recheck so that
                    // a stalled seek keeps being evaluated.
                    val cloudTiming = computeFetchDelay()
                        ?: RECOVERY_RECHECK_MS.takeIf { isAwaitingSeekRecovery(token.seekGeneration) }
                    PrefetchRecheckSnapshot(
                        cloudTiming,
                        pendingSeekUtc.takeIf { time -> time > 0L } ?: defaultStartMs,
                        downloadActive,
                    )
                }
                val cloudTimingMs = snapshot.delayMs
                if (cloudTimingMs == null) {
                    finishPrefetch(token.flowGeneration)
                    TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][prefetch] at upper bound, wait for render progress")
                    return
                }
                if (cloudTimingMs > 0) {
                    val recoveryDecision = evaluateSeekRecovery(snapshot, token.seekGeneration)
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
                                failUnadvancedRecovery(token, "seek-recovery-source-exhausted", NOT_FOUND_CODE, "File not found while seeking")
                            }
                        }
                        // WAIT reposts this same runnable after the delay, keeping the prefetch
                        // flag set, unless the flow changed or the source stopped.
                        CloudPlaybackSeekRecoveryPolicy.Decision.WAIT -> {
                            synchronized(lock) {
                                if (isCurrentFlow(token) && !endReached && !isPaused && pendingRecovery == null && !isSeekTerminal(token.seekGeneration)) {
                                    TGLog.i("_MediaSource_Cloud_", "[${instanceIdentity}][${deviceId}][prefetch] recheck in ${snapshot.delayMs}")
                                    mainHandler.postDelayed(this, cloudTimingMs)
                                } else if (currentPlaybackTime == token.flowGeneration) {
                                    firstFrameSeen = false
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

    /**
     * Returns true when the caller must not continue: a download is running, a missing segment is
     * still parked, the seek failed, or the source completed or stopped. A parked request that is
     * stale, already failed or no longer gated is dropped first.
     */
    fun cancelPendingSeekFlow(reason: String): Boolean {
        val token = synchronized(lock) {
            val recovery = pendingRecovery ?: return@synchronized null
            if (
                !isCurrentFlow(recovery.operationToken) ||
                isSeekTerminal(recovery.operationToken.seekGeneration) ||
                !seekGate.isActive(recovery.operationToken.seekGeneration)
            ) {
                pendingRecovery = null
                return@synchronized null
            }
            recovery.operationToken
        } ?: return false
        handleMissingSegment(reason)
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

    /**
     * A still-gated previous seek is published as CANCELLED first. The flow counter then rises by
     * one and the gate begins a new generation, which turns every token issued before into a stale
     * one.
     */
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
            resetSeekState()
            seekGate.begin(CloudPlaybackSeekGateTargetPolicy.targetUtcMs(isPlaybackMode, utcMs)).also {
                seekContext = SeekContext(utcMs, it)
            }
        }
        applySeekGeneration(generation)
        notifyPlaybackSeekTransition(generation)
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][playback-seek-gate][begin] target=${utcMs.asTime(timeZone)}, generation=$generation")
        if (isPlaybackMode) {
            publishPlaybackSeekState(CloudPlaybackSeekState.Status.PENDING, generation, utcMs)
        }
    }

    /**
     * Takes the head of the file list, gives it the next counter id, records the path under that
     * id and queues the download. Returns false when the list is empty or missing.
     */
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

    /**
     * Must run under lock, as stop() and restartThread() call it. With preserveSeek the seek
     * target and gate survive, so a later reset can continue that seek; otherwise the target
     * becomes -1 and the gate is cleared.
     */
    fun stopThread(preserveSeek: Boolean = false) {
        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][stop] ")
        if (!preserveSeek) {
            if (seekGate.isActive()) {
                publishPlaybackSeekState(CloudPlaybackSeekState.Status.CANCELLED, seekGate.generation(), requestedSeekTime, "source-stopped")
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
        stopDownloadThread()
        downloadPending = false
        decodeThread?.clearData()
        decodeThread?.forceStopped = true
        objectStorageService?.destroy()
        objectStorageService = null
        callbackQueue.clear()
        if (!preserveSeek) {
            requestedSeekTime = -1L
            seekGate.clear()
        }
        resetSeekState()
        resetDecodeState()
        fileModeFiles = null
        lastDataTime = 0L
        fileNameByTime.clear()
    }

    /**
     * Wraps downloadObserver so that each storage callback runs under lock and only while the
     * token is current and its seek has not failed; anything else is logged and dropped.
     */
    fun createOssObserver(token: PlaybackOperationToken): Observer {
        return object : Observer {
            private inline fun invoke(action: () -> Unit) {
                synchronized(lock) {
                    if (isCurrentFlow(token) && !isSeekTerminal(token.seekGeneration)) {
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

            override fun onDownloadFailure(code: Int, message: String, taskId: Long) {
                invoke { downloadObserver.onDownloadFailure(code, message, taskId) }
            }

            override fun onDownloadStart(taskId: Long) {
                invoke { downloadObserver.onDownloadStart(taskId) }
            }

            override fun onDownloadSuccess(data: ByteArray, taskId: Long) {
                invoke { downloadObserver.onDownloadSuccess(data, taskId) }
            }
        }
    }

    /**
     * onStopped is posted to the main looper after the stop has finished.
     */
    fun stop(preserveSeek: Boolean = false, onStopped: (() -> Unit)? = null) {
        synchronized(lock) {
            stopThread(preserveSeek)
        }
        onStopped?.let { callbackHandler.post(it) }
    }

    /**
     * Both counters must match: a new seek moves both, and a source stop clears the gate.
     */
    fun isCurrentFlow(token: PlaybackOperationToken): Boolean {
        return currentPlaybackTime == token.flowGeneration &&
            seekGate.generation() == token.seekGeneration
    }

    /**
     * The action runs while holding lock, so decoder callbacks never interleave with a seek or
     * stop.
     */
    fun runIfCurrentFlow(
        token: PlaybackOperationToken,
        led: String,
        action: () -> Unit,
    ) {
        synchronized(lock) {
            if (isCurrentFlow(token) && !isSeekTerminal(token.seekGeneration)) {
                action()
            } else {
                TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][playback-flow] drop stale $led flow=${token.flowGeneration} seek=${token.seekGeneration}")
            }
        }
    }

    /**
     * Currency is checked when the post runs, not when it is queued, so a callback queued before a
     * new flow started is dropped.
     */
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

    /**
     * Reports onError once, for the generation that failPlaybackSeek() just recorded, and only
     * while that flow is current.
     */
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

    /**
     * Producer side of LooperRunnable; cleared on stop, failure, reset and when a 404 is parked.
     */
    private val callbackQueue = LinkedBlockingQueue<DownloadTask>()

    /**
     * Set once by onSourceComplete(). After that, seekNext() stops requesting, and
     * checkTerminalEnd() may emit the end.
     */
    private var sourceCompleted = false

    /**
     * Keeps the End frame to one per source run; resetDownloadState() clears it.
     */
    private var endEmitted = false

    private var lastDispatchedTime: Long = 0

    /**
     * Checked by the end check, recovery and offerDownloadTask(); restartThread() sets it false.
     */
    @Volatile
    private var decodeStopped = false

    private var deferredTaskTime: Long = 0

    /**
     * PENDING is always delivered. Terminal states (OPENED, FAILED, CANCELLED) go out only once
     * per generation, so a seek that opened and later failed reports only OPENED. States reach the
     * consumer on the main looper.
     */
    private fun publishPlaybackSeekState(
        status: CloudPlaybackSeekState.Status,
        generation: Long,
        target: Long,
        reason: String? = null,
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

    /**
     * Succeeds only if the flow matches (or none was given) and the gate accepts the failure. It
     * then records the generation, cancels all scheduled work and queued tasks, drops the planners
     * and stops the decoder before publishing FAILED and the error. Returns false, changing
     * nothing, otherwise.
     */
    internal fun failPlaybackSeek(
        reason: String,
        seekGeneration: Long = seekGate.generation(),
        flowGeneration: Long? = null,
        errorCode: Int = ERROR_CODE_SEEK_FAILED,
        errorMessage: String = reason,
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
        notifyError(
            PlaybackOperationToken(state.second, seekGeneration),
            state.first,
            errorCode,
            errorMessage,
        )
        return true
    }

    private fun channelStateFor(channel: Int): SeekTrimChannelState =
        channelTrimStates.getOrPut(channel) { SeekTrimChannelState() }

    /**
     * A frame the end-boundary gate does not make public is decoded privately as preroll, or
     * dropped when no private renderer exists; either way it is kept from public output.
     */
    internal fun skipVideoFrame(frames: AVFrames): Boolean {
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

    /**
     * Returns true when the download router rejects the frame for the current flow.
     */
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

    /**
     * The stall counts only while the render cursor has not moved since the gate opened.
     */
    private fun evaluateSeekRecovery(
        recovery: PrefetchRecheckSnapshot,
        seekGeneration: Long,
    ): CloudPlaybackSeekRecoveryPolicy.Decision {
        val advanced = isSeekAdvanced(seekGeneration)
        return seekRecoveryPolicy.evaluate(
            seekGeneration,
            !advanced,
            isPaused,
            decodeStopped,
            recovery.downloadInFlight,
            recovery.renderCursorUtcMs,
        )
    }

    /**
     * Fails the seek only if the policy agrees, given flow currency, gate state, source completion
     * and earlier failure. Returns whether it failed.
     */
    private fun failUnadvancedRecovery(
        token: PlaybackOperationToken,
        reason: String,
        errorCode: Int,
        errorMessage: String,
    ): Boolean {
        val shouldFail = synchronized(lock) {
            CloudPlaybackSourceCompletionPolicy.shouldFailUnadvancedRecovery(
                isCurrentFlow(token),
                seekGate.isActive(token.seekGeneration),
                sourceCompleted,
                isSeekTerminal(token.seekGeneration),
            )
        }
        if (!shouldFail) return false
        return failPlaybackSeek(reason, token.seekGeneration, token.flowGeneration, errorCode, errorMessage)
    }

    /**
     * Marks the source complete once. If the seek target is still gated, it either waits for the
     * dispatched target frame to render or fails the seek as exhausted before the target.
     * Otherwise the first completion marks the seek complete, and an end check is always
     * scheduled.
     */
    private fun onSourceComplete(errorCode: Int, errorMessage: String) {
        val token = snapshotOperationToken()
        val completion = synchronized(lock) {
            if (!isCurrentFlow(token) || isSeekTerminal(token.seekGeneration)) return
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
            SourceCompletionSnapshot(newlyCompleted, awaitRender)
        }
        mainHandler.removeCallbacksAndMessages(null)
        if (isSeekTargetPending(token.seekGeneration)) {
            if (completion.targetFramePendingRender) {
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

    /**
     * Only one check is pending at a time. The default generations are read when this is called,
     * so the check targets the flow in force at that moment.
     */
    private fun scheduleTerminalEndCheck(
        reason: String,
        flowGeneration: Long = currentPlaybackTime,
        seekGeneration: Long = seekGate.generation(),
    ) {
        endCheckHandler.removeCallbacksAndMessages(null)
        endCheckHandler.postDelayed({ checkTerminalEnd(flowGeneration, reason, seekGeneration) }, END_CHECK_DELAY_MS)
    }

    /**
     * Emits one End frame stamped with the seek generation, only for an unchanged flow with no
     * failure and an open gate, when the policy sees no download, decode backlog or queued task
     * left.
     */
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

    /**
     * Returns true when a request is running or was just queued, false when nothing can follow.
     * With a parked missing segment or an outstanding download it only waits; otherwise it
     * advances by file or by time, completing the source when either runs out.
     */
    internal fun seekNext(flowGeneration: Long? = null, errorCode: Int = NOT_FOUND_CODE, errorMessage: String = "File not found"): Boolean {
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
                        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][seekNext] files-mode ${describeQueueState()}")
                        if (!enqueueNextFile()) {
                            onSourceComplete(errorCode, errorMessage)
                            result = false
                        } else {
                            result = true
                        }
                    } else if (dataSource == null) {
                        result = false
                    } else if (isSegmentListExhausted()) {
                        TGLog.i("_MediaSource_Cloud_", "[$instanceIdentity][$deviceId][seekNext] reach the end of data-source.")
                        onSourceComplete(errorCode, errorMessage)
                        result = false
                    } else {
                        // Example: after the segment at 1_000_000_000, the next request is for
                        // 1_000_005_000.
                        seekInternal(currentDownloadTime + DOWNLOAD_STEP_MS)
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

    /**
     * stopThread() sets endReached, and resetDownloadState() clears it before new download and
     * decode threads start.
     */
    private fun restartThread(clear: Boolean = false) {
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
            if (isCurrentFlow(task.operationToken) && !isSeekTerminal(task.operationToken.seekGeneration) && !sourceCompleted &&
                !decodeStopped && pendingRecovery == null
            ) {
                if (isPaused) {
                    deferredTaskTime = task.requestTimeOrId
                } else {
                    callbackQueue.offer(task)
                }
            } else {
                TGLog.i(
                    "_MediaSource_Cloud_",
                    "[$instanceIdentity][$deviceId][seekInternal] drop stale queue offer flow=${task.operationToken.flowGeneration} seek=${task.operationToken.seekGeneration}",
                )
            }
        }
    }

    /**
     * Reads year, month, day, hour, minute, second and duration from capture groups 1 to 7,
     * rejecting out-of-range fields or a non-positive duration. The start is taken in the source
     * time zone; a 60 s duration gives an end 60_000 ms after the start.
     */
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
        // Example: spans ending at 10, 20 and 30 with time 20 give index 2. A time past every end
        // gives the last index, so one file is still played.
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
        runIfCurrentFlow(token, "decode-empty") { onCloudDecodeEmpty() }
    }

    override fun playType() = 1

    /**
     * Passed back to the player as the resume-gate timeout; onPlaybackResumeGateTimeout() then
     * handles it.
     */
    override fun playbackResumeGateTimeoutMs(): Long = 10_000L

    data class CloudFileSpan(
        val path: String,
        val startTimeMs: Long,
        val endTimeMs: Long,
    )

    /**
     * requestTimeOrId is a UTC time in time mode or a file counter id in file mode; the token ties
     * the task to the flow that created it.
     */
    data class DownloadTask(
        val requestTimeOrId: Long,
        val operationToken: PlaybackOperationToken,
    )

    /**
     * Long.MIN_VALUE marks a channel that has not seen a video frame yet, which forces the first
     * frame to become the base.
     */
    internal data class SeekTrimChannelState(
        var gateOpened: Boolean = false,
        var firstObservedVideoTimestamp: Long = Long.MIN_VALUE,
        var firstObservedVideoUtcTimestamp: Long = -1L,
    )

    // Takes queued download tasks and starts them only while they still match the current flow.
    internal inner class LooperRunnable : Runnable {
        @Volatile
        var running: Boolean = false

        override fun run() {
            TGLog.i(TAG_LOG, "[$instanceIdentity][$deviceId][Obtain-Looping] STARTED ...")
            while (running) {
                try {
                    TGLog.i(TAG_LOG, "[$instanceIdentity][$deviceId][Obtain-Looping]  ...")
                    val task = callbackQueue.take()
                    val consumedCurrentTask = synchronized(lock) {
                        // Each task is checked under lock, and a stale, failed, stopped or parked
                        // task is dropped instead of run.
                        if (!isCurrentFlow(task.operationToken) || matchesPendingSeek(task.operationToken.seekGeneration) || endReached || pendingRecovery != null) {
                            false
                        } else {
                            runDownloadTask(task)
                            true
                        }
                    }
                    if (!consumedCurrentTask) {
                        TGLog.i(
                            TAG_LOG,
                            "[$instanceIdentity][$deviceId][Obtain-Looping] drop stale task flow=${task.operationToken.flowGeneration} seek=${task.operationToken.seekGeneration}",
                        )
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    TGLog.i(TAG_LOG, "[$instanceIdentity][$deviceId][Obtain-Looping] InterruptedException $e")
                }
            }
            TGLog.i(TAG_LOG, "[$instanceIdentity][$deviceId][Obtain-Looping] STOPPED.")
        }
    }

    private data class FailedSeekSnapshot(
        val targetUtcMs: Long,
        val flowGeneration: Long,
    )

    private data class SourceCompletionSnapshot(
        val newlyCompleted: Boolean,
        val targetFramePendingRender: Boolean,
    )

    /** Target and gate generation of the latest playback seek. */
    private data class SeekContext(
        val targetUtcMs: Long,
        val seekGeneration: Long,
    )

    /**
     * flowGeneration comes from the counter raised by each seek; seekGeneration comes from the
     * seek gate. Both must match for a callback to apply.
     */
    data class PlaybackOperationToken(
        val flowGeneration: Long,
        val seekGeneration: Long,
    )

    private data class PrefetchSchedule(
        val token: PlaybackOperationToken,
        val delayMs: Long?,
        val renderCursorUtcMs: Long,
        val recoveryEligible: Boolean,
    )

    private data class PrefetchRecheckSnapshot(
        val delayMs: Long?,
        val renderCursorUtcMs: Long,
        val downloadInFlight: Boolean,
    )

    private data class PendingMissingRecovery(
        val operationToken: PlaybackOperationToken,
        val requestTimeOrId: Long,
    )

    /**
     * Field names match the JSON keys. startTime and endTime are UTC ms, and a null value is read
     * as 0 elsewhere.
     */
    data class DataSource @JvmOverloads constructor(
        @SerializedName("start_time") var startTime: Long? = 0,
        @SerializedName("end_time") var endTime: Long? = 0,
        @SerializedName("ossid") var ossId: String? = "",
        @SerializedName("tag") var tag: String? = null,
        @SerializedName("files") var files: List<String>? = null,
    )

    private val mode: ConsumptionMode
        get() = consumptionMode

    private fun asTime(timeMs: Long, zone: TimeZone = timeZone): String = timeMs.asTime(zone)

    private fun setSeeking(value: Boolean) {
        seeking = value
    }

    /** A playback seek is under way: its gate still holds frames before the target. */
    internal fun playbackSeekLifecycleActive(): Boolean = seekGate.isActive()

    /**
     * The overlap and download routers are reset with the new flow counter so that their
     * per-segment state starts from the new seek.
     */
    private fun applySeekGeneration(generation: Long) {
        clearTrimState()
        segmentOverlapPlanner.reset(currentPlaybackTime)
        downloadSegmentRouter.reset(currentPlaybackTime)
        TGLog.i(TAG, "${logPrefix()}[playback-seek-gate][apply] generation=$generation flow=$currentPlaybackTime")
    }

    private fun shouldSuppressCompletion(): Boolean = !produceEnabled

    private fun isAwaitingSeekRecovery(seekGeneration: Long): Boolean = seekGate.isActive(seekGeneration)

    // firstFrameSeen marks a prefetch runnable as scheduled; prefetchScheduled names the same flag.
    private fun finishPrefetch(flowGeneration: Long) {
        synchronized(lock) {
            if (currentPlaybackTime == flowGeneration) {
                firstFrameSeen = false
            }
        }
    }

    private fun cancelSeekRecovery() {
        synchronized(lock) {
            pendingRecovery = null
            firstFrameSeen = false
        }
    }

    private fun stopPrefetchLoop() {
        mainHandler.removeCallbacksAndMessages(null)
        synchronized(lock) { firstFrameSeen = false }
    }

    private fun stopProgressLoop() {
        endCheckHandler.removeCallbacksAndMessages(null)
    }

    private fun resetDecodeState() {
        decodeBacklog.clear()
        lastDispatchedTime = 0L
    }

    /**
     * Reopens a stopped source: completion, end emission, download flags and the task queue are
     * cleared together.
     */
    private fun resetDownloadState() {
        sourceCompleted = false
        endEmitted = false
        downloadPending = false
        downloadActive = false
        endReached = false
        callbackQueue.clear()
    }

    /** Renews the download loop and the decode thread, so a restart never keeps a stopped one. */
    private fun startThread() {
        stopDownloadThread()
        startDownloadThread()
        stopDecodeThread()
        startDecodeThread()
    }

    private fun isStatusGenerationCurrent(flowGeneration: Long): Boolean =
        synchronized(lock) { currentPlaybackTime == flowGeneration }

    private fun isFlowCurrent(flowGeneration: Long): Boolean =
        synchronized(lock) { currentPlaybackTime == flowGeneration }

    /**
     * Lock-free read; callers that need a consistent view call it under lock.
     */
    private fun isSeekTerminal(seekGeneration: Long): Boolean = failedSeekUtc == seekGeneration

    private fun isSeekTargetPending(seekGeneration: Long): Boolean = seekGate.isActive(seekGeneration)

    /** The render cursor has moved since the seek of this generation opened its gate. */
    private fun isSeekAdvanced(seekGeneration: Long): Boolean = synchronized(lock) {
        seekGate.generation() == seekGeneration && !seekGate.isActive(seekGeneration) && pendingSeekUtc > 0L
    }

    /**
     * Completion is marked before notifying, because notifyCompletionIfNeeded() requires
     * isStarted.
     */
    private fun markSeekCompleted(seekGeneration: Long) {
        synchronized(lock) { isStarted = true }
        notifyCompletionIfNeeded(seekGeneration)
    }

    /**
     * Example: endTime 200_000 and currentDownloadTime 195_000 count as exhausted, because 200_000
     * is not before the end.
     */
    internal fun isSegmentListExhausted(): Boolean =
        currentDownloadTime + DOWNLOAD_STEP_MS >= (dataSource?.endTime ?: 0L)

    /** The pending decode backlog, as the decode listener reads it. */
    internal val decoder: CloudPlaybackDecodeBacklog
        get() = decodeBacklog

    /** Name under which received cloud video is captured for debugging. */
    internal val recorderName: String
        get() = "cloud"

    internal fun continueWithNextSegment(reason: String) = schedulePrefetch(reason)

    /** In download mode a decoded frame goes through the download segment router; true when it is dropped there. */
    internal fun handleDownloadFrame(frames: AVFrames): Boolean =
        consumptionMode == ConsumptionMode.DOWNLOAD && shouldDropForDownloadSegment(frames, frames.isVideoMediaFormat)

    /** Frames decoded while paused are dropped: resume seeks back to the paused position. */
    internal fun handleResumeFrame(frames: AVFrames): Boolean {
        if (!isPaused || consumptionMode != ConsumptionMode.PLAYBACK) return false
        TGLog.i(TAG, "${logPrefix()}[resume-frame][drop] subType=${frames.subType} utc=${frames.starterUtcTimestamp}")
        return true
    }

    /** Hands decoded frames of the token's flow to the decode listener, stamped with its generations. */
    internal fun dispatchProcessedFrames(frames: List<AVFrames>, kind: String, token: PlaybackOperationToken) {
        // Any kind other than "video" is dispatched as audio.
        frames.forEach { frame ->
            if (kind == "video") VideoDispatchTask(frame, token, this).invoke() else AudioDispatchTask(frame, token, this).invoke()
        }
    }

    /**
     * Returns the backlog after completing one file, for the log.
     */
    internal fun finishCurrentDownload(reason: String) {
        val backlog = synchronized(lock) {
            downloadActive = false
            decodeBacklog.completeFile()
        }
        TGLog.i(TAG, "${logPrefix()}[finish-download] reason=$reason backlog=$backlog ${describeQueueState()}")
    }

    internal fun notifyCompleteIfNeeded() = notifyCompletionIfNeeded(seekGate.generation())

    /** A paused seek target is kept for resume, which fetches from there instead of the next segment. */
    internal fun shouldTrimResumeData(): Boolean = lastDownloadEnd > 0L

    internal fun shouldDiscardResumeSegment(token: PlaybackOperationToken): Boolean = !isCurrentFlow(token)

    internal fun requestNextDownloadSegment(reason: String) {
        TGLog.i(TAG, "${logPrefix()}[next-segment] reason=$reason ${describeQueueState()}")
        seekNext()
    }

    /** Retries the current download after a growing delay; past the retry budget it moves on. */
    internal fun retryDownloadWithBackoff(reason: String) {
        // Example: attempts 1 to 5 wait 500, 1000, 1500, 2000 and 2500 ms. The sixth call resets
        // the count and moves to the next segment. A retry is dropped if the flow changed
        // meanwhile.
        if (retryCount >= DEFAULT_RETRY_COUNT) {
            TGLog.w(TAG, "${logPrefix()}[retry-download] reason=$reason budget used, next segment")
            retryCount = 0
            seekNext()
            return
        }
        retryCount += 1
        val target = currentDownloadTime
        val flow = currentPlaybackTime
        TGLog.i(TAG, "${logPrefix()}[retry-download] reason=$reason attempt=$retryCount target=$target")
        mainHandler.postDelayed({ if (isFlowCurrent(flow)) seekInternal(target) }, RETRY_DELAY_MS * retryCount)
    }

    /** Continues with the segment after the last dispatched UTC, or the next one when nothing played. */
    internal fun retryPlaybackFromLastUtc(reason: String) {
        val lastUtc = synchronized(lock) { currentTimeMs }
        TGLog.i(TAG, "${logPrefix()}[retry-playback] reason=$reason lastUtc=$lastUtc")
        // Example: lastUtc 1_000_003_200 gives 1_000_005_000. This is used only if it lies past
        // the current download and inside the seek window; otherwise the next segment is
        // requested.
        val next = lastUtc - lastUtc % DOWNLOAD_STEP_MS + DOWNLOAD_STEP_MS
        if (lastUtc > 0L && next > currentDownloadTime && isWithinSeekWindow(next)) {
            seekInternal(next)
        } else {
            seekNext()
        }
    }

    private fun logPrefix(): String = "[$instanceIdentity][$deviceId]"
}

private const val TAG = "_MediaSource_Cloud_"

internal fun CloudStorageMediaSource.getDeviceId(): String = deviceId

/**
 * Gives 0 when the frame carries no data.
 */
internal val AVFrames.dataSize: Int
    get() = data?.size ?: 0
