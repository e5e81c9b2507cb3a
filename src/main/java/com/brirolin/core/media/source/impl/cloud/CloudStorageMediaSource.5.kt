package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.source.MediaSource
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import com.tg.data.media.CloudDecodeThread
import com.tg.data.media.OnCloudDecodeEmptyListener
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.jvm.JvmOverloads

/**
 * 云存储媒体源
 *
 * 用于云录播放
 */
open class CloudStorageMediaSource @JvmOverloads constructor(
    val context: Context,
    _deviceId: String,
    val fileSourceEnabled: Boolean
) : MediaSource() {

    private var lastFrameTime: Long = 0L
    private var fileNotFoundCount: Int = 0
    @Volatile private var downloadActive = false
    private var firstFrameSeen = false
    @Volatile private var currentDownloadTime: Long = 0L
    private var currentPlaybackTime: Long = 0L
    @Volatile private var failedSeekUtc: Long? = null
    private var pendingRecovery: DecodeSession? = null
    private var cloudDecodeThread: CloudDecodeThread? = null
    private var awaitingDownloadAck = false

    private var dataSource: DataSource? = null
    private var fileModeFiles: List<String>? = null
    @Volatile private var ossReady = false
    @Volatile private var endReached = false
    @Volatile private var isPaused = false

    enum class ConsumptionMode {
        PLAYBACK,
        DOWNLOAD
    }

    private var consumptionMode: ConsumptionMode = ConsumptionMode.PLAYBACK

    var fileNotFoundThreshold: Int = 1
    private val notFoundLog = LinkedList<String>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()
    private val seekLock = Any()
    private val decodeBacklog = CloudPlaybackDecodeBacklog()
    private val emittedGenerations = LinkedHashSet<Long>()
    private val fileNameByTime = ConcurrentHashMap<Long, String>()
    private val seekHandler = Handler(Looper.getMainLooper())
    private val seekStateHandler = Handler(Looper.getMainLooper())
    private val endCheckHandler = Handler(Looper.getMainLooper())
    private val seekTaskQueue = LinkedBlockingQueue<DownloadTask>()
    @Volatile private var decryptionKey: String = ""
    private var deferredSeekTime = -1L
    private var lastDownloadEnd = -1L
    private var requestedSeekTime = -1L
    private var lastEndCheck = 3000L
    private val channelTrimStates = ConcurrentHashMap<Int, ChannelTrimState>()
    private val seekGate = CloudPlaybackSeekGate()
    @Volatile private var cloudSeekPrerollEnabled = true
    @Volatile private var playbackEndBoundaryEnabled = true
    private val segmentOverlapPlanner = CloudSegmentOverlapPlanner()
    private val downloadSegmentRouter = CloudDownloadSegmentRouter()
    private val endBoundaryGate = CloudPlaybackEndBoundaryGate()
    private val seekRecoveryPolicy = CloudPlaybackSeekRecoveryPolicy()

    var timeZone: TimeZone = TimeZone.getDefault()
    private var fileNotFoundLimit = 5
    private var instance: String = Integer.toHexString(hashCode())

    init {
        deviceId = _deviceId
        TGLog.i("_MediaSource_Cloud_", SourceLogPrefix.build(this, StringBuilder("["), "").append(deviceId).append("][init] ").toString())
        DeviceInfoQuery.requireVideoDecryptionKey(deviceId) { key ->
            decryptionKey = key ?: ""
        }
        DeviceInfoQuery.requireTimezone(deviceId) { tz ->
            timeZone = tz
        }
    }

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
                if (!inDataSource(taskId)) {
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
            endCheckHandler.removeCallbacksAndMessages(null)
            synchronized(lock) {
                downloadActive = false
                decodeBacklog.enqueueFile()
            }
            if (consumptionMode == ConsumptionMode.PLAYBACK && fileModeFiles == null && dataSource?.tag != "timelapse") {
                cloudDecodeThread?.addData(data, taskId)
            } else {
                cloudDecodeThread?.addData(data)
            }
            awaitingDownloadAck = false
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
                if (CloudPlaybackMissingRecoveryPolicy.shouldReserve(
                        downloadFailure == 404,
                        fileSourceEnabled,
                        seekGate.isActive(),
                        isPaused,
                        endReached,
                        failedSeekUtc != null
                    )
                ) {
                    val token = PlaybackOperationToken(currentPlaybackTime, seekGate.generation())
                    if (pendingRecovery == null) {
                        pendingRecovery = DecodeSession(
                            token = token,
                            failedTaskId = taskId
                        )
                    }
                    firstFrameSeen = false
                    seekTaskQueue.clear()
                    true
                } else false
            }.also { reserved -> if (reserved) mainHandler.removeCallbacksAndMessages(null) }.takeIf { it }?.also {
                if (cancelPendingSeekFlow("segment-not-found")) {
                    return
                }
            }
            if (isPaused && playbackSeekLifecycleActive()) {
                TGLog.i("_MediaSource_Cloud_", DeviceLogSection.append(this@CloudStorageMediaSource, LogMessageBuilder.build(this@CloudStorageMediaSource, StringBuilder("["), "]["),
                    "][onDownloadFailure] defer while paused; resume will retry target=").append(lastDownloadEnd).toString())
                return
            }
            if (404 != downloadFailure && playbackSeekLifecycleActive()) {
                failPlaybackSeek("download-failed-$downloadFailure", errorMessage = if (TextUtils.isEmpty(message)) "$downloadFailure)" else "$downloadFailure, $message", errorCode = 1281)
                return
            }

            if (404 == downloadFailure) {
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
                if (System.currentTimeMillis() - lastFrameTime > 5000L) {
                    lastFrameTime = System.currentTimeMillis()
                    Statistics.create("client_media_control", "云录下载失败").ext("" + notFoundLog.size + "个文件不存在，最近一个为" + asTime(taskId, timeZone)).enqueue()
                    notFoundLog.clear()
                }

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
    private val decodeListener = CloudDecodeListener(this)
    private val emptyDecodeListener = OnCloudDecodeEmptyListener {
        runOnCloudDecodeStateQueue {
            CloudPlaybackPreparedNotifier.onEmpty(this, fileSourceEnabled)
        }
    }

    companion object {
        const val DEFAULT_RETRY_DELAY_MS = 500L
    }
    // endregion
}
