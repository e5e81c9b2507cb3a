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

open class CloudStorageMediaSource @JvmOverloads constructor(
    private val context: Context,
    _deviceId: String,
    private val fileSourceEnabled: Boolean = false,
) : MediaSource(_deviceId) {
    enum class ConsumptionMode {
        PLAYBACK,
        DOWNLOAD,
    }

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
    private var lastDataTime = 0L
    private var retryCount = 0
    var obtainStatusObserver: ObtainStatusObserver? = null

    @Volatile
    private var playbackSeekStateConsumer: Consumer<CloudPlaybackSeekState>? = null
    private var objectStorageService: ObjectStorageService? = null

    @Volatile
    private var downloadActive = false
    private var started = false
    private var paused = false
    private var released = false
    private var seeking = false

    @Volatile
    private var currentDownloadTime = 0L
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
    private var downloadThreadTask: DownloadThreadTask? = null
    private var consumeLooping = false
    private var dataSource: DataSource? = null
    private var dataSourceStartTime = 0L
    private var fileNames: List<String>? = null

    @Volatile
    private var downloadPending = false

    @Volatile
    private var endReached = false

    @Volatile
    private var decodeEmpty = false
    private var consumptionMode: ConsumptionMode
    var fileNotFoundThreshold: Int
    private val pendingFileNames: LinkedList<String>
    private val mainHandler: Handler
    private val lock: Any
    private val decodeLock: Any
    private val decodeBacklog: CloudPlaybackDecodeBacklog
    private val requestedTimes: LinkedHashSet<Long>
    private val fileNameByTime: ConcurrentHashMap<Long, String>
    private val obtainHandler: Handler
    private val decodeHandler: Handler
    private val endCheckHandler: Handler
    private val downloadTasks: LinkedBlockingQueue<DownloadTask>

    @Volatile
    private var playbackState: String
    private var firstFrameTime = 0L
    private var lastFrameTime = 0L
    private var playbackSeekTarget = 0L
    private var playbackEndTime = 0L
    private val channelTrimStates: ConcurrentHashMap<Int, ChannelTrimState>
    private val seekGate: CloudPlaybackSeekGate

    @Volatile
    private var seekVideoReady = false

    @Volatile
    private var seekAudioReady = false
    private val segmentOverlapPlanner: CloudSegmentOverlapPlanner
    private val downloadSegmentRouter: CloudDownloadSegmentRouter
    private val endBoundaryGate: CloudPlaybackEndBoundaryGate
    private val seekRecoveryPolicy: CloudPlaybackSeekRecoveryPolicy
    var timeZone = TimeZone.getDefault()
    private var startToleranceSeconds = 0
    private var sourceLabel: String
    private val onDecodeEmptyListener: OnCloudDecodeEmptyListener

    fun runDownloadTask(task: DownloadTask) {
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
        objectStorageService?.setTimeZone(timeZone)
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

    fun routePlaybackSeekAudio(root: AVFrames): Boolean {
        val exactSeekPlanner = exactSeekPlanner
        if (null != exactSeekPlanner) {
            if (isPlaybackSeekGeneration(exactSeekPlanner.generation) && exactSeekPlanner.allowAudio(root)) {
                if (!exactSeekPlanner.privateAudio(root.subType)) {
                    return false
                }
                root.playbackInternalOnly = true
                root.playbackPreroll = false
                notifyPlaybackSeekAudioFrame(
                    MediaSource.PlaybackSeekFrame(MediaFrame(root), exactSeekPlanner.generation),
                )
            }
            return true
        }
        val prerollPlanner = seekPrerollPlanner ?: return false
        if (isPlaybackSeekGeneration(prerollPlanner.generation) && prerollPlanner.shouldRouteInternalAudio(root)) {
            root.playbackInternalOnly = true
            root.playbackPreroll = false
            notifyPlaybackSeekAudioFrame(
                MediaSource.PlaybackSeekFrame(MediaFrame(root), prerollPlanner.generation),
            )
            return true
        }
        return false
    }

    fun isCurrentDownload(operationTime: Long): Boolean {
        synchronized(lock) { return currentPlaybackTime == operationTime }
    }

    open fun createCloudDecodeThread(): CloudDecodeThread {
        return CloudDecodeThread()
    }

    fun currentPlaybackSeekGeneration(): Long = seekGate.generation()

    fun isPlaybackSeekGeneration(generation: Long): Boolean =
        seekGate.generation() == generation

    fun routeVideoFrame2(root: AVFrames): Boolean {
        if (consumptionMode == ConsumptionMode.DOWNLOAD) {
            return routeDownloadFrame(root, normalDownloadCompatibility = true)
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
                root.playbackInternalOnly = true
                root.playbackPreroll = true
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

    override fun enableProduce(enabled: Boolean) {
        super.enableProduce(enabled)
        if (!produceEnabled) {
            stop()
            return
        }

        if (endReached) restartThread()
    }

    fun getCurrentPlaybackTime(): Long = synchronized(lock) { currentPlaybackTime }

    fun snapshotOperationToken(): PlaybackOperationToken =
        synchronized(lock) { PlaybackOperationToken(currentPlaybackTime, seekGate.generation()) }

    companion object {
        const val ERROR_CODE_DECODE_ERROR = 1282
        const val ERROR_CODE_DOWNLOAD_ERROR = 1281
        const val ERROR_CODE_SEEK_FAILED = 1284
        const val ERROR_CODE_SEEK_TRIM_EMPTY = 1283
        const val TAG = "_MediaSource_Cloud_"
        const val NOT_FOUND_CODE = 404
        const val NORMAL_TIMELAPSE_SPEED = 1
        const val DEFAULT_RETRY_COUNT = 5
        const val DEFAULT_FILE_NOT_FOUND_THRESHOLD = 5
        const val MILLIS_PER_SECOND = 1000L
        const val END_TOLERANCE_MS = 5000L
        const val RETRY_DELAY_MS = 500L
        const val DEFAULT_SEEK_RETRY_COUNT = 5
        const val START_TOLERANCE_MS = 10000L
        const val END_CHECK_DELAY_MS = 500L
    }
}
