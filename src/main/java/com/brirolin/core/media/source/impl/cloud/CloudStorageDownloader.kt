/*
 * Downloads a configured span of cloud recording and turns it into one mp4 per video channel. A
 * download call cancels the previous round, raises the generation counter and fetches the server
 * config to check permission and duration. Once that check and the media source's init success
 * have both arrived, startVideoDownload seeks and enables frame production. Frames go to
 * per-channel DeviceScreenRecord instances keyed by subType. When the source reports completion or
 * an error, a delayed finishRecord finalizes each recorder and collects the per-channel results
 * through an export timeout aggregator. The generation counter, the startDownloader flag and the
 * exportedSession identity drop callbacks from a cancelled or already exported round.
 */
package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.util.Consumer
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.camera.base.tookit.CloudDownloadDurationLimit
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.StorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.ConsumptionMode
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.DataSource
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.ObtainStatusObserver
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.io.File
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * 云存储录像下载器：从 [CloudStorageMediaSource] 读取云存 AV 帧，
 * 按通道交给 [DeviceScreenRecord] 合成为 mp4 文件。
 */
class CloudStorageDownloader(private val context: Context, private val deviceId: String) : StorageDownloader() {

    /**
     * UNIT_SECOND scales both handler delays and duration checks; for example, a 30 second limit
     * becomes 30000 ms.
     */
    private companion object {
        /** 秒与毫秒的换算单位 */
        const val UNIT_SECOND = 1000L
        /** 默认最大下载时长（秒），即配置缺失或不大于 0 时的兜底值 */
        const val DEFAULT_DOWNLOAD_DEVICE_VIDEO_DURATION_PERMITTED_SECONDS = 30
        /** 下载时长超出单次允许最大时长的错误码 */
        const val ERROR_CODE_DOWNLOAD_DURATION_EXCEEDED = 1284
    }

    /**
     * Download interface return value, record the result
     */
    enum class TGOSSErrorType(val code: Int, val defaultMessage: String) {
        /**
         * Only Success makes DownloadStartResult.success true; every other entry is reported
         * through both onError and the start consumer.
         */
        Success(0, "下载任务已开始"),
        NetworkError(-1, "网络错误"),
        NoPermitted(-2, "Downloading device videos is not allowed, please contact the platform."),
        /**
         * Unlike the other failures, this code is positive and comes from the companion constant.
         */
        FileTooLong(ERROR_CODE_DOWNLOAD_DURATION_EXCEEDED, "下载云录像时长超过单次允许最大时长"),
        InvalidParameter(-3, "下载参数错误"),
        InvalidResponse(-4, "配置解析失败"),;
    }


    /**
     * When message and code are omitted they take the entry's defaults. Only the FileTooLong
     * result from validateDownloadDuration fills the two duration fields.
     */
    data class DownloadStartResult @JvmOverloads constructor(
        val type: TGOSSErrorType,
        val message: String = type.defaultMessage,
        val code: Int = type.code,
        val requestedDurationSeconds: Long? = null,
        val permittedDurationSeconds: Int? = null,
    ) {
        /**
         * Derived from type alone, so a custom code or message never changes success.
         */
        val success: Boolean
            get() = type == TGOSSErrorType.Success
    }

    /**
     * v2/config/detail 的回包结构
     * download_device_video_duration_permitted:
     * 单次允许下载的最大时长（秒），配置缺失或不大于 0 时使用默认值（30 秒）
     */
    data class ConfigDetail(
        @SerializedName("create_at") var createAt: Long? = 0,
        @SerializedName("update_at") var updateAt: Long? = 0,
        @SerializedName("download_device_video_permitted") var downloadDeviceVideoPermitted: Int? = 0,
        @SerializedName("download_device_video_duration_permitted")
        var downloadDeviceVideoDurationPermitted: Int? = DEFAULT_DOWNLOAD_DEVICE_VIDEO_DURATION_PERMITTED_SECONDS,
        @SerializedName("app_id") var appId: String?,
    )

    /**
     * Created in DOWNLOAD mode, and its observers are attached once in init for the downloader's
     * whole lifetime.
     */
    private var mediaSource: CloudStorageMediaSource =
        CloudStorageMediaSource(context, deviceId, ConsumptionMode.DOWNLOAD)
    private val logTag: String = "CloudStorageDownloader"
    /**
     * Used only to format timestamps in log lines.
     */
    private var timeZone: TimeZone = TimeZone.getDefault()
    /**
     * Collect video frames into these recorders and finalize the combined output after readout completes.
     */
    private val records = ConcurrentHashMap<Int, DeviceScreenRecord>()
    /**
     * Only records whether the creation of a subType has been logged; it is cleared together with
     * records.
     */
    private val recordCreated = ConcurrentHashMap<Int, Boolean>()
    /**
     * 单次下载允许的最大时长（秒），来自 config.detail.download_device_video_duration_permitted
     *
     * 默认兜底值 [DEFAULT_DOWNLOAD_DEVICE_VIDEO_DURATION_PERMITTED_SECONDS]
     */
    private var maxDurationSeconds: Int = DEFAULT_DOWNLOAD_DEVICE_VIDEO_DURATION_PERMITTED_SECONDS
    /**
     * Read at each startExportTimeout call, so a replaced policy takes effect from the next
     * export.
     */
    internal var exportTimeoutPolicy = CloudDownloadExportTimeoutPolicy()
    /**
     * Handed to every new export timeout aggregator.
     */
    internal var exportTimer: CloudDownloadExportTimer = CloudDownloadExportWatchdog
    /**
     * Per-channel results are posted here, and cancel clears its queue so a pending onComplete
     * from an old round is dropped.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Snapshot of expectedChannels taken when a download starts. A channel listed here that never
     * produced a recorder is reported as a failed result in finishRecord.
     */
    private var activeChannels: Set<Int> = emptySet()
    /**
     * Negative channel indexes make require throw IllegalArgumentException, and a copy is stored
     * so later changes to the caller's set have no effect.
     */
    var expectedChannels: Set<Int> = emptySet()
        set(value) {
            // For example, setOf(0, -1) is rejected here.
            require(value.all { it >= 0 })
            field = value.toSet()
        }
    /**
     * One entry per channel in the list given to DownloaderStatusObserver.onComplete.
     */
    data class DownloadResult(
        val channel: Int,
        val success: Boolean,
        val path: String? = null
    ) {
        /**
         * Technical details of file finalization.
         * Set by the finalizer, null if not available.
         */
        @set:JvmName("setExportDetails\$core_media_render_release")
        internal var exportDetails: CloudDownloadExportDetails? = null
        
        /**
         * Convenience accessors for [exportDetails]
         */
        val actualDurationMs: Long? get() = exportDetails?.actualDurationMs
        /**
         * Without export details, missingHeadMs reads 0 and partial reads false.
         */
        val missingHeadMs: Long get() = exportDetails?.missingHeadMs ?: 0L
        val partial: Boolean get() = exportDetails?.partial ?: false

        /**
         * Includes the derived fields so that the export summary log shows them.
         */
        override fun toString(): String =
            "DownloadResult(channel=$channel, success=$success, path=$path, partial=$partial, actualDurationMs=$actualDurationMs, missingHeadMs=$missingHeadMs)"
    }

    /**
     * Callback observer for the status of video downloads.
     */
    interface DownloaderStatusObserver {
        /**
         * Task beginning notification
         */
        fun onStart()

        /**
         * Export complete notification with per-channel results
         */
        fun onComplete(results: List<DownloadResult>)

        /**
         * Complete notification (deprecated)
         */
        @Deprecated("Use onComplete(results: List<DownloadResult>) instead. New method uses a unified result object for better type safety.")
        fun onComplete(channel: Int, pathSuccess: Boolean, path: String)

        /**
         * 下载出错
         *
         * @param code 结果码
         * @param message 消息
         */
        fun onError(code: Int, message: String)
    }

    /**
     * onComplete(results) arrives through mainHandler, while onError is called directly from
     * whichever callback detects the failure.
     */
    var downloaderStatusObserver: DownloaderStatusObserver? = null

    /**
     * Kept as fields so the same instances are registered with mediaSource in init.
     */
    private val videoFrameConsumer: Consumer<MediaFrame> = Consumer { frame -> handleVideoFrame(frame) }

    private val audioFrameConsumer: Consumer<MediaFrame> = Consumer { frame -> renderAudio(frame) }

    /**
     * 默认的 DCIM 目录路径
     */
    private var dcimPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM

    /**
     * Extra operation Handler
     */
    private var workHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Source errors are forwarded only while a round is running. A null message becomes an empty
     * string.
     */
    private val obtainStatusConsumer: Consumer<Ret> = Consumer { ret ->
        if (startDownloader) {
            downloaderStatusObserver?.onError(ret.code, ret.message ?: "")
        }
    }

    /**
     * Incremented by each cancel. Asynchronous callbacks capture it and do nothing once it has
     * changed.
     */
    @Volatile
    private var generation = 0L
    /**
     * Set when finishRecord begins exporting a session. While it is non-null, incoming frames are
     * ignored and a second finishRecord for the same session returns early.
     */
    @Volatile
    private var exportedSession: CloudDownloadTimelineSession? = null
    /**
     * When true, getOrCreateRecord copies each positive downloader dimension into a new recorder
     * independently.
     */
    var syncResolution: Boolean = false

    /**
     * Set by onInitSuccess and not reset here. Whichever of init success and permission arrives
     * second triggers startVideoDownload.
     */
    private var initSucceeded = false
    /**
     * True from startVideoDownload until cancel, and it gates every source callback and frame
     * handler.
     */
    @Volatile
    private var startDownloader = false
    /** 录像输出路径（目录或 .mp4 文件） */
    private var fileUrl: String? = null

    /** 上报流量时的 start_time 参数 */
    private var startTime: Long = 0L
    /**
     * Seek position, assigned from the data source start in applyDataSource.
     */
    private var seekTime: Long = 0L

    /** 下载累计字节数，用于流量上报 */
    private var downloadedBytes: Long = 0L

    /** 是否已完成云存下载 */
    private var cloudDownloadCompleted = false

    /**
     * 是否已通过下载权限校验（download_device_video_permitted）
     */
    private var devicePermitted = false
    /**
     * Holds a copy whose files list is copied too, so later edits by the caller don't reach it.
     */
    private var dataSource: DataSource? = null
    /**
     * Replaced on each startVideoDownload, and null when no data source was set.
     */
    @Volatile
    private var timelineSession: CloudDownloadTimelineSession? = null
    /**
     * Kept so that cancel can stop an export still in progress.
     */
    @Volatile
    private var exportTimeout: CloudDownloadExportTimeout<DownloadResult>? = null
    /** Tracks whether a download has completed successfully (set in onSuccess) */
    private var downloadSucceeded = false

    /**
     * Callbacks registered here stay attached across rounds, so each one checks startDownloader to
     * ignore events outside a running download.
     */
    init {
        TGLog.i("CloudStorageDownloader", "[CloudStorageDownloader] init")
        mediaSource.setObtainStatusObserver(object : ObtainStatusObserver {
            override fun onComplete() {
                if (!startDownloader) {
                    return
                }
                // Marks the session complete before finalization so that per-channel results can
                // reflect it.
                timelineSession?.completed = true
                Log.i(logTag, "[ObtainStatus-Observer][onComplete] ")
                cloudDownloadCompleted = true
                // 仅在有片段下载成功时合并视频
                if (downloadSucceeded) {
                    TGLog.i(logTag, "[onComplete] finishRecord")
                    // The finish runs after 1 s. If a new segment's onStart arrives first, it
                    // removes this post.
                    scheduleFinishRecord(UNIT_SECOND)
                } else {
                    // 下载失败但仍需通知结果
                    downloaderStatusObserver?.onError(-1, "download failed")
                }
            }

            override fun onDataSourceChanged(dataSource: DataSource) {
                // Reset even when no download is running, so only successes after the change
                // count.
                downloadSucceeded = false
                Log.i(
                    logTag,
                    "[ObtainStatus-Observer][onDataSourceChanged] ${dataSource.startTime?.asTime(timeZone)} ----> ${dataSource.endTime?.asTime(timeZone)}"
                )
            }

            override fun onError(time: Long, code: Int, message: String) {
                if (!startDownloader) {
                    return
                }
                // The error is recorded on the session, and the export still runs 2 s later with
                // whatever frames were received, replacing any finish already scheduled.
                timelineSession?.onDownloadError(time, code)
                Log.i(logTag, "[ObtainStatus-Observer][onError] time = ${time.asTime(timeZone)}, code = $code, message = $message ")
                scheduleFinishRecord(2 * UNIT_SECOND)
            }

            override fun onInitSuccess() {
                Log.i(logTag, "[ObtainStatus-Observer][onInitSuccess] ")
                initSucceeded = true
                if (devicePermitted) {
                    val downloader = this@CloudStorageDownloader
                    // startVideoDownload returns early when already started, so this post and the
                    // one from onDownloadStartResult start the round only once.
                    workHandler.post { downloader.startVideoDownload() }
                }
            }

            override fun onStart(time: Long) {
                if (!startDownloader) {
                    // 只在下载进行中时处理
                    return
                }
                Log.i(logTag, "[ObtainStatus-Observer][onStart] time = ${time.asTime(timeZone)}")
                // 取消尚未执行的合成收尾任务
                workHandler.removeCallbacksAndMessages(null)
            }

            override fun onSuccess(time: Long) {
                if (!startDownloader) {
                    // 只在下载进行中时处理
                    return
                }
                timelineSession?.onDownloadSuccess(time)
                // Allows onComplete to export instead of reporting failure.
                downloadSucceeded = true
                Log.i(
                    logTag,
                    "[ObtainStatus-Observer][onSuccess] time = ${time.asTime(timeZone)}"
                )
            }

        })
        // Registered after the status observer so that all sources feed this instance's handlers.
        mediaSource.observeSourceObtainStatus(obtainStatusConsumer)
        mediaSource.observeVideoFrame(videoFrameConsumer)
        mediaSource.observeAudioFrame(audioFrameConsumer)
    }

    private fun finishRecord() {
        TGLog.i(logTag, "[finishRecord] ")
        // Runs at most once per session: the identity check stops repeats. Setting exportedSession
        // also stops the frame handlers from appending more data.
        if (!startDownloader) return
        val localSession = timelineSession ?: return
        if (exportedSession === localSession) return
        exportedSession = localSession

        // Iterating a snapshot keeps channels created during export out of this pass.
        val recordsSnapshot = records.toMap()
        // For example, recorders {0} with activeChannels {0, 1} give expected {0, 1}, and channel
        // 1 is completed below as a failure.
        val expected = recordsSnapshot.keys + activeChannels
        // exportedSession stays set in this branch, so a later finishRecord for the same session
        // still returns early.
        if (expected.isEmpty()) {
            downloaderStatusObserver?.onError(-1, "No video channels received")
            finishAndReport()
            return
        }

        // The total recorded bytes let the policy scale the deadline with the amount of data.
        val exportBytes = recordsSnapshot.values.sumOf { it.recordedBytes }
        val aggregator = startExportTimeout(localSession, expected, exportBytes)
        (expected - recordsSnapshot.keys).forEach { channel ->
            aggregator.complete(channel, DownloadResult(channel, success = false))
        }
        // The started count is only logged; recorders that never started are still handed to
        // finishForDownload.
        val startedCount = recordsSnapshot.values.count { it.isStarted }
        TGLog.i(logTag, "[finishRecord] recordsSnapshot=${recordsSnapshot.size}, started=$startedCount")
        recordsSnapshot.forEach { (index, record) ->
            TGLog.i(logTag, "[finishRecord] index = $index")
            // 以当前毫秒值命名合成的视频
            var fileName = "TG-${System.currentTimeMillis()}.mp4"
            // 非主通道的录像在名称末尾加上通道索引
            if (index >= 1) {
                // Channel 0 gets TG-<millis>.mp4 and channel 2 gets TG-<millis>_2.mp4. The
                // millisecond value is read separately for each channel.
                fileName = "TG-${System.currentTimeMillis()}" + "_" + index + ".mp4"
            }
            TGLog.i(logTag, "[finishRecord] sdDirPath = $fileUrl")
            val outputPath = fileUrl
            // An .mp4 output such as dir/out.mp4 gives dir/out.mp4 for channel 0 and dir/out_1.mp4
            // for channel 1. A directory gets the generated name inside it, and an empty url gives
            // null.
            val combinedVideoFile = if (!outputPath.isNullOrEmpty()) {
                val fullPathFile = File(outputPath)
                // 输出路径是 .mp4 文件时按其名称命名，否则放入该目录
                if (fullPathFile.extension == "mp4") {
                    val baseName = fullPathFile.nameWithoutExtension
                    val newName = if (index >= 1) "${baseName}_$index.mp4" else "$baseName.mp4"
                    File(fullPathFile.parent, newName)
                } else {
                    File(fullPathFile, fileName)
                }
            } else {
                null
            }
            TGLog.i(
                logTag,
                "[export-start] channel=$index path=${combinedVideoFile?.absolutePath}"
            )
            // A throwing finishForDownload completes that channel as failed, so the aggregator
            // does not wait on it.
            try {
                // 若合成失败则会回调 null
                record.finishForDownload(
                    { aggregator.isPending(index) },
                    { tempFile ->
                        fun complete(exported: Boolean, path: String?): Boolean {
                            // Adds the finalizer's export details and the session's failed flag to
                            // the result, and returns whether the aggregator accepted it. The same
                            // function also serves as the publisher's completion callback.
                            val finalizer = record.fileFinalizer as? CloudDownloadFileFinalizer
                            return aggregator.complete(
                                index,
                                CloudDownloadResultKt.downloadResult(index, exported, path, finalizer?.exportDetails, localSession.failed)
                            )
                        }
                        if (tempFile == null) {
                            // A null temp file means the recorder failed to produce output, so the
                            // channel is reported as not exported.
                            complete(false, null)
                        } else {
                            // The pending check lets the publisher skip work for a channel the
                            // aggregator has already closed, for example after a timeout.
                            CloudDownloadFilePublisher(context).export(
                                tempFile,
                                combinedVideoFile,
                                { aggregator.isPending(index) },
                                ::complete
                            )
                        }
                    }
                )
            } catch (e: Exception) {
                TGLog.e(logTag, "[export-start] channel=$index failed: ${e.message}")
                aggregator.complete(index, DownloadResult(index, success = false))
            }
        }
        // Called right after the exports are started; the results arrive later through the
        // aggregator.
        finishAndReport()
    }

    /**
     * Builds and starts the aggregator that waits for one result per expected channel within a
     * deadline from the policy, based on byte count and channel count.
     */
    private fun startExportTimeout(
        session: CloudDownloadTimelineSession,
        expectedChannels: Set<Int>,
        exportBytes: Long,
    ): CloudDownloadExportTimeout<DownloadResult> {
        // Captured so that a summary arriving after cancel or a new round is logged but not
        // delivered.
        val currentGeneration = generation
        val policy = exportTimeoutPolicy
        val timeoutMs = policy.timeoutMs(exportBytes, expectedChannels.size)
        return CloudDownloadExportTimeout<DownloadResult>(
            expectedChannels,
            timeoutMs,
            policy.slowWarningMs,
            { channel -> DownloadResult(channel, success = false) },
            { results, timedOut, elapsedMs ->
                TGLog.i(
                    logTag,
                    "[export-summary] generation=$currentGeneration channels=${expectedChannels.size} bytes=$exportBytes elapsedMs=$elapsedMs deadlineMs=$timeoutMs timedOut=$timedOut results=${results}"
                )
                mainHandler.post {
                    // Delivery needs the same generation, the same current session and the same
                    // exported session. Any cancel or restart in between suppresses onComplete.
                    if (generation == currentGeneration && timelineSession === session && exportedSession === session) {
                        downloaderStatusObserver?.onComplete(results)
                    }
                }
            },
            { pending, elapsedMs ->
                TGLog.w(
                    logTag,
                    "[export-slow] generation=$currentGeneration channels=${expectedChannels.size} bytes=$exportBytes pending=$pending elapsedMs=$elapsedMs deadlineMs=$timeoutMs"
                )
            },
            exportTimer
        ).also { aggregator ->
            exportTimeout = aggregator
            // Stored before start so that cancel can reach it even if the export finishes quickly.
            aggregator.start()
        }
    }

    /**
     * Calls the base destroy, then reports traffic only when bytes were counted. Resetting the
     * counter keeps a second call from reporting again.
     */
    private fun finishAndReport() {
        super.destroy()
        // 只在下载过音视频流时才上报
        if (downloadedBytes <= 0) return
        // The report result is ignored through an empty consumer.
        reportStreamingRecord(Consumer { })
        downloadedBytes = 0L
    }

    /**
     * 停止下载，取消导出任务
     */
    fun cancel() {
        // Cleared first so that source callbacks and frames arriving during the rest of cancel are
        // ignored.
        startDownloader = false
        exportTimeout?.cancel()
        // Marks the old session failed, so its recorders stop forwarding onStart.
        timelineSession?.failed = true
        // Invalidates pending config responses, start posts and result posts captured under the
        // old value.
        generation++
        workHandler.removeCallbacksAndMessages(null)
        // Read before reset. When an export had begun, its recorders are only dropped from the
        // map, not stopped.
        val exportFinished = exportedSession != null
        exportTimeout = null
        mainHandler.removeCallbacksAndMessages(null)
        exportedSession = null
        // Forces the next round to pass the config check again before starting.
        devicePermitted = false
        TGLog.i(
            logTag,
            "[cancel] startDownloader: $startDownloader, cloudStorageDownloadCompleted: $cloudDownloadCompleted, downloadDeviceVideoPermittedCompleted: ${devicePermitted}"
        )
        // Stops the media source from producing more frames for this round.
        mediaSource.enableProduce(false)
        clearDeviceScreenRecords(!exportFinished)
    }

    private fun startVideoDownload() {
        // Second and later triggers in the same round do nothing.
        if (startDownloader) return
        startDownloader = true
        // Any earlier session is marked failed before a fresh one replaces it.
        timelineSession?.failed = true
        clearDeviceScreenRecords(true)
        // The session is flagged as timelapse when the tag equals "timelapse". The last argument
        // is true when the files list is null or empty.
        timelineSession = dataSource?.let {
            CloudDownloadTimelineSession(
                it.startTime ?: 0L,
                it.endTime ?: 0L,
                it.tag == "timelapse",
                it.files.isNullOrEmpty(),
            )
        }
        exportedSession = null
        // Frozen here so that later changes to expectedChannels don't affect this round's expected
        // set.
        activeChannels = expectedChannels.toSet()
        TGLog.i(logTag, "[startVideoDownload] ")
        // Seeks to the committed start time before production begins.
        mediaSource.seek(seekTime)
        mediaSource.enableProduce(true)
    }

    /**
     * Cancels first, so the traffic report that follows reflects a stopped round.
     */
    override fun destroy() {
        cancel()
        finishAndReport()
    }

    /**
     * Every recorder gets the same PCM frames, so each channel's file carries the audio track.
     */
    override fun onPcmAudioFrameReady(avFrames: AVFrames) {
        if (startDownloader && exportedSession == null) {
            super.onPcmAudioFrameReady(avFrames)
            for (entry in records.entries) {
                entry.value.appendAudio(avFrames)
            }
        }
    }

    override fun renderAudio(mediaFrame: MediaFrame) {
        if (startDownloader && exportedSession == null) {
            // Audio bytes count toward the reported traffic even when no recorder exists yet.
            downloadedBytes += mediaFrame.data.data?.size ?: 0
            super.renderAudio(mediaFrame)
        }
    }

    /**
     * 配置下载的录像片段和数据源
     *
     * 注意，必须在调用 [download] 前先调用它来配置数据源，数据源中的 startTime 作为下载的起始位置
     *
     * @param dataSource the limit range of downloader
     */
    fun setDataSource(dataSource: DataSource) {
        // Times missing from the input are only logged. The previous data source stays in place
        // and the duration check later uses it.
        TGLog.i(logTag, "[setDataSource] dataSource = $dataSource")
        if (dataSource.endTime == null || dataSource.startTime == null) {
            TGLog.e(logTag, "[setDataSource] dataSource startTime or endTime is null")
            return
        }
        // The copy, including the files list, keeps the caller's later edits from reaching the
        // download.
        this.dataSource = dataSource.copy(files = dataSource.files?.toList())
        applyDataSource()
    }

    /**
     * 下载当前配置的录像片段，前置条件需要成功调用 [setDataSource]
     */
    fun download() {
        // An empty url makes the output file null in finishRecord.
        download("", Consumer { })
    }

    /**
     * 下载当前配置的录像片段，前置条件需要成功调用 [setDataSource]
     * 发起下载前会校验当前用户是否具有下载设备录像的权限
     * 如没有权限则会通过 `DownloaderStatusObserver#onError` 回调 Code=-2 及错误信息
     * 下载完成后由 `DownloaderStatusObserver#onComplete` 方法返回结果
     *
     */
    fun download(consumer: Consumer<DownloadStartResult>) {
        download("", consumer)
    }

    /**
     * 下载当前配置的录像片段，前置条件需要成功调用 [setDataSource]
     * 发起下载前会校验当前用户是否具有下载设备录像的权限以及下载时长是否超出限制
     * 如没有权限或下载时长超限则会通过 `DownloaderStatusObserver#onError` 回调错误码及错误信息
     * 下载完成后由 `DownloaderStatusObserver#onComplete` 方法返回结果
     *
     * @param url 录像输出路径（目录或 .mp4 文件）
     */
    fun download(url: String, consumer: Consumer<DownloadStartResult>) {
        // 停止上一轮下载
        cancel()
        // 记录本轮下载的代数
        val currentGeneration = generation

        // Stored before the config check, and read only when finishRecord builds output paths.
        this.fileUrl = url
        TGLog.i(
            logTag,
            "[download] observeVideoFrame fileUrl = $url "
        )

        // 每次 download 调用都请求 v2/config/detail 校验权限
        cloudDownloadCompleted = false
        devicePermitted = false
        startDownloader = false
        recordCreated.clear()
        // The generation is read after cancel has raised it, so a response from an earlier call is
        // dropped in onDownloadStartResult.
        fetchConfig(Consumer { result ->
            onDownloadStartResult(currentGeneration, result, consumer)
        })
    }

    private fun onDownloadStartResult(
        currentGeneration: Long,
        result: DownloadStartResult,
        consumer: Consumer<DownloadStartResult>
    ) {
        // Results belonging to a cancelled or superseded call are dropped without notifying
        // anyone.
        if (currentGeneration != generation) return
        if (!result.success) {
            // Failures go to both the observer and the start consumer.
            downloaderStatusObserver?.onError(result.code, result.message)
            consumer.accept(result)
            TGLog.i(logTag, "[download] downloadDeviceVideoPermitted error = ${result.message}")
            return
        }
        // Set even when init has not succeeded yet, so that onInitSuccess can start the round
        // later.
        devicePermitted = true
        consumer.accept(result)
        TGLog.i(logTag, "[download] downloadDeviceVideoPermitted success ossInitStatus:$initSucceeded")
        if (initSucceeded) {
            workHandler.post {
                // Checked again inside the post, because cancel may run between posting and
                // execution.
                if (currentGeneration == generation) {
                    startVideoDownload()
                }
            }
        }
    }

    private fun scheduleFinishRecord(delayMillis: Long) {
        // Clears every pending task on workHandler, not just an earlier finish, and then schedules
        // the new one.
        workHandler.removeCallbacksAndMessages(null)
        workHandler.postDelayed({ finishRecord() }, delayMillis)
    }

    /**
     * Recorders are stopped only on request. Both maps are always emptied, so the next frames
     * create fresh recorders.
     */
    private fun clearDeviceScreenRecords(stopRecorders: Boolean) {
        records.toMap().forEach { (channel, record) ->
            if (stopRecorders) {
                TGLog.i(logTag, "[clearDeviceScreenRecords] stop recorder, channel=$channel started=${record.isStarted}")
                record.stopSilently()
            }
        }
        records.clear()
        recordCreated.clear()
    }

    private fun handleVideoFrame(frame: MediaFrame) {
        if (startDownloader && exportedSession == null) {
            // Bytes are counted before the codec check, so frames with codec 0 add to traffic
            // without being recorded.
            downloadedBytes += frame.data.data?.size ?: 0
            val codecId = frame.data.mediaCodec
            val subType = frame.data.subType
            // subType selects the channel, and codec 0 frames are skipped.
            if (codecId != 0) {
                val record = getOrCreateRecord(subType, codecId)
                record.setCodecId(codecId)
                if (!record.isStarted) {
                    record.start()
                }
                // Checked again because start may leave the recorder unstarted. In that case the
                // frame is dropped and start is tried on the next frame.
                if (record.isStarted) {
                    record.appendVideo(frame.data)
                }
            }
        }
    }

    /**
     * Returns the recorder for a subType, creating one bound to the current session. Concurrent
     * callers end up sharing the single instance stored by putIfAbsent.
     */
    private fun getOrCreateRecord(subType: Int, codecId: Int): DeviceScreenRecord {
        records[subType]?.let { return it }
        // Captured so that observers and the finalizer stay tied to this session even after a
        // restart.
        val session = timelineSession

        var record = DeviceScreenRecord(context)
        // 导出由下载器管理
        record.managedDownloadExport = true
        record.setCodecId(codecId)
        // No finalizer is attached when there is no session, and finishRecord then passes null
        // export details.
        record.fileFinalizer = session?.let(::CloudDownloadFileFinalizer)

        TGLog.i(logTag, "[record-create] subType=$subType syncResolution=$syncResolution downloader=${width}x$height")
        val downloaderHasResolution = width > 0 && height > 0
        // For example, width 1280 and height 0 without syncResolution copy neither value. With
        // syncResolution, the width alone is copied.
        val canUseDownloaderResolution = syncResolution || downloaderHasResolution
        if (record.width == 0 && canUseDownloaderResolution && width > 0) {
            record.width = width
        }
        if (record.height == 0 && canUseDownloaderResolution && height > 0) {
            record.height = height
        }
        TGLog.i(
            logTag,
            "[renderVideo] set default resolution: ${record.width}x${record.height}"
        )
        record.recordingLifecycleObserver = object : DeviceScreenRecord.RecordingLifecycleObserver {
            override fun onStart() {
                // Recording start and stop are relayed to the media source for timelapse handling.
                mediaSource.notifyTimelapseRecordingStarted()
            }

            override fun onStop() {
                mediaSource.notifyTimelapseRecordingStopped()
            }
        }
        record.recordStatusObserver = object : DeviceScreenRecord.RecordStatusObserver {
            override fun onStart() {
                // Only forward if this is an active current session
                if (timelineSession == session && session?.failed != true) {
                    downloaderStatusObserver?.onStart()
                }
            }

            override fun onComplete(success: Boolean, path: String) {
                TGLog.i(logTag, "[onComplete] success = $success,subType = $subType  path = $path")
            }

            override fun onDurationUpdate(durationMillis: Long) = Unit
        }

        // putIfAbsent atomically returns existing value if key present, otherwise puts & returns null.
        // This ensures only ONE thread's record instance is stored in the map.
        val existing = records.putIfAbsent(subType, record)
        if (existing != null) {
            record = existing
        }
        // Logs creation only for the first instance of each subType since the last clear.
        if (recordCreated.putIfAbsent(subType, true) == null) {
            TGLog.i(logTag, "[record-created] subType=$subType")
        }
        // If we got back an existing one, we don't use ours.
        if (existing != null) {
            TGLog.w(logTag, "[record-created-race] subType=$subType used existing instance")
        }

        // The losing instance is never started and is simply discarded.
        return record
    }

    /**
     * Posts channel traffic for this device, using the start time from applyDataSource and the
     * accumulated byte count.
     */
    private fun reportStreamingRecord(consumer: Consumer<Ret>) {
        Http.build()
            .path("v2/stats/report/streaming-record")
            .param("uuid", deviceId)
            .param("start_time", startTime)
            .param("p2p_mode", "download")
            .param("data_bytes", downloadedBytes)
            .param("type", "cloud")
            .post { result -> onStatsReported(consumer, result) }
    }

    private fun onStatsReported(consumer: Consumer<Ret>, result: HttpResponse) {
        if (result.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(
                Ret.error(
                    result.code?.toInt() ?: -1,
                    result.message.orEmpty()
                )
            )
        }
    }

    /**
     * 获取下载配置：
     * "download_device_video_permitted": 1, （是否允许获取下载设备录像）
     * "download_device_video_duration_permitted": 15  （最大下载设备录像时长）
     */
    private fun fetchConfig(callback: Consumer<DownloadStartResult>) {
        // Captured so that a response arriving after another download call is ignored.
        val currentGeneration = generation
        Http.build()
            .path("v2/config/detail")
            .get { resp ->
                onConfigResponse(currentGeneration, resp, callback)
            }
    }

    private fun onConfigResponse(
        currentGeneration: Long,
        resp: HttpResponse,
        callback: Consumer<DownloadStartResult>
    ) {
        // A stale response neither updates the duration limit nor calls back.
        if (currentGeneration != generation) return
        if (resp.isSuccess) {
            // A null parse result leaves parsed false, which produces InvalidResponse below.
            val configResp = resp.parse(ConfigDetail::class.java)
            var parsed = false
            configResp?.let {
                parsed = true
                // Only the exact value 1 grants permission; null, 0 and any other value give
                // NoPermitted.
                if (it.downloadDeviceVideoPermitted != null && it.downloadDeviceVideoPermitted == 1) {
                    // 若配置缺失或不大于 0 则使用默认值
                    val duration =
                        it.downloadDeviceVideoDurationPermitted?.takeIf { duration -> duration > 0 }
                            ?: DEFAULT_DOWNLOAD_DEVICE_VIDEO_DURATION_PERMITTED_SECONDS
                    // Persists across rounds; each later successful response overwrites it.
                    maxDurationSeconds = duration
                    val durationError = validateDownloadDuration()
                    if (durationError != null) {
                        callback.accept(durationError)
                    } else {
                        // Commits the data source to the media source again, so the copy that
                        // passed the check is the one produced.
                        applyDataSource()
                        callback.accept(DownloadStartResult(TGOSSErrorType.Success))
                    }
                } else {
                    // 无下载设备视频权限
                    callback.accept(
                        DownloadStartResult(
                            TGOSSErrorType.NoPermitted,
                            "Downloading device videos is not allowed, please contact the platform."
                        )
                    )
                }
            }
            if (!parsed) {
                callback.accept(
                    DownloadStartResult(
                        TGOSSErrorType.InvalidResponse,
                        "error while parse from json"
                    )
                )
            }
        } else {
            // The response's own message and code are used when present, with the entry defaults
            // otherwise.
            callback.accept(
                DownloadStartResult(
                    TGOSSErrorType.NetworkError,
                    resp.message ?: TGOSSErrorType.NetworkError.defaultMessage,
                    resp.code?.toInt() ?: TGOSSErrorType.NetworkError.code
                )
            )
        }
    }

    /**
     * Returns the first failing check, or null when the download may proceed. The checks run in
     * order: data source present, both times present, positive duration, ignore flag, positive
     * limit, then the limit itself.
     */
    private fun validateDownloadDuration(): DownloadStartResult? {
        val dataSource = dataSource
            ?: return DownloadStartResult(
                TGOSSErrorType.InvalidParameter,
                "make sure you call setDataSource() first"
            )
        val startTimeMs = dataSource.startTime
            ?: return DownloadStartResult(TGOSSErrorType.InvalidParameter, "dataSource startTime is null")
        val endTimeMs = dataSource.endTime
            ?: return DownloadStartResult(TGOSSErrorType.InvalidParameter, "dataSource endTime is null")
        val durationMs = endTimeMs - startTimeMs
        // An end time equal to or earlier than the start, such as start 5000 and end 5000, is
        // rejected.
        if (durationMs <= 0) {
            return DownloadStartResult(TGOSSErrorType.InvalidParameter, "dataSource duration is invalid")
        }
        // This global flag skips only the limit; the parameter checks above still apply.
        if (CloudDownloadDurationLimit.ignoreDurationLimit) {
            TGLog.i(logTag, "[validateDownloadDurationPermitted] duration limit ignored, durationMs=$durationMs")
            return null
        }
        val permittedSeconds = maxDurationSeconds
        if (permittedSeconds <= 0) {
            return DownloadStartResult(
                TGOSSErrorType.InvalidParameter,
                "download duration permitted is invalid"
            )
        }
        // Int times Long yields Long, so 30 s becomes 30000 ms without Int overflow.
        val permittedMs = permittedSeconds * UNIT_SECOND
        if (durationMs > permittedMs) {
            // Integer division truncates: 45500 ms against a 30 s limit reports a request of 45
            // seconds.
            val requestedSeconds = durationMs / UNIT_SECOND
            return DownloadStartResult(
                TGOSSErrorType.FileTooLong,
                "下载云录像时长(${requestedSeconds}秒)超过单次允许最大时长(${permittedSeconds}秒)",
                requestedDurationSeconds = requestedSeconds,
                permittedDurationSeconds = permittedSeconds
            )
        }
        return null
    }

    private fun applyDataSource() {
        val source = dataSource ?: return
        // A fresh copy is given to the media source each time this runs.
        val committed = source.copy(files = source.files?.toList())
        mediaSource.setDataSource(committed)
        // A null start falls back to 0. The same value serves as seek position and as the report's
        // start_time.
        seekTime = committed.startTime ?: 0L
        startTime = seekTime
    }
}
