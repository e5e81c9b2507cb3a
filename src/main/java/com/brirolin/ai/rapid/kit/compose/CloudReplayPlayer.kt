/*
 * Plays cloud-stored recordings for one device through a single CloudReplayStream created during
 * setupStream; there is never a secondary stream. prepare hands the time range, storage id and
 * optional file names to that stream and sets prepared, which start requires in addition to
 * initialized. Pause, resume, seek and speed changes go to the first stream when it is a
 * CloudReplayStream. Callback setters both store the listener and apply it to any existing stream,
 * so they work whether called before or after setup.
 */
package com.brirolin.ai.rapid.kit.compose

import android.app.Activity
import android.util.Log
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.media.CloudReplayStream
import com.brirolin.ai.rapid.kit.media.StreamInterface
import com.brirolin.ai.rapid.kit.service.CloudRecordIndexPacket
import com.brirolin.ai.rapid.kit.service.StorageService

/**
 * 云回放播放器
 *
 * 生命周期：
 * 1. 创建播放器
 * 2. 查询录像 [listRecords]
 * 3. 准备资源 [prepare]
 * 4. 播放视频 [start]
 * 5. 停止视频 [stop]
 * 6. 继续播放 [resume]
 * 7. 跳转 [seek]
 * 8. 释放资源 [destroy]
 */
class CloudReplayPlayer(activity: Activity, private val deviceId: String) : BasePlayer(activity) {
    private var startTimestamp = 0
    private var endTimestamp = 0
    private var storageId: String? = null

    /**
     * These listeners are kept so createPrimaryStream can install them on a stream built later;
     * when one is null, a logging default is installed instead.
     */
    private var chunkNotFoundListener: ((Int) -> Unit)? = null

    private var downloadCompleteListener: (() -> Unit)? = null

    private var retrieveErrorListener: ((Int) -> Unit)? = null

    private var currentSpeed = ReplaySpeed.X1

    /**
     * True only after prepare reached a CloudReplayStream; destroy resets it.
     */
    internal var prepared = false

    /**
     * 查询指定日期的云录像索引
     */
    suspend fun listRecords(date: String): Resp<CloudRecordIndexPacket> {
        return StorageService.listRecords(deviceId, date)
    }

    /**
     * Chunk not found callback
     */
    fun onChunkNotFound(listener: (Int) -> Unit) {
        // Applies at once when the stream already exists; otherwise createPrimaryStream picks up
        // the stored listener.
        this.chunkNotFoundListener = listener
        (streams.firstOrNull() as? CloudReplayStream)?.setOnChunkNotFound(listener)
    }

    /**
     * Download complete callback
     */
    fun onDownloadComplete(listener: () -> Unit) {
        this.downloadCompleteListener = listener
        (streams.firstOrNull() as? CloudReplayStream)?.setOnComplete(listener)
    }

    /**
     * Retrieve error callback for cloud replay
     */
    fun onRetrieveError(listener: (Int) -> Unit) {
        this.retrieveErrorListener = listener
        (streams.firstOrNull() as? CloudReplayStream)?.setOnRetrieveError(listener)
    }

    /**
     * 暂停
     */
    fun pause() {
        // Streams are paused before players, and resume uses the same order.
        streams.forEach { it.pause() }
        players.forEach { it.pause() }
    }

    /**
     * 继续
     */
    fun resume() {
        val stream = streams.firstOrNull() as? CloudReplayStream ?: return
        // Nothing happens unless the first stream is a CloudReplayStream that reports itself
        // paused.
        if (stream.isPaused) {
            streams.forEach { it.resume() }
            players.forEach { it.resume() }
        }
    }

    /**
     * 跳转到指定时间戳（秒）
     */
    fun seek(timestampInSecond: Int) {
        (streams.firstOrNull() as? CloudReplayStream)?.seek(timestampInSecond)
    }

    /**
     * 准备下载资源
     */
    @JvmOverloads
    fun prepare(
        startTimestamp: Int,
        endTimestamp: Int,
        storageId: String,
        fileNameList: List<String>? = null
    ) {
        // Before setupStream this returns silently and prepared stays false, so start stays a
        // no-op.
        if (!initialized) {
            return
        }
        this.startTimestamp = startTimestamp
        this.endTimestamp = endTimestamp
        this.storageId = storageId

        (streams.firstOrNull() as? CloudReplayStream)?.let {
            it.prepare(startTimestamp, endTimestamp, storageId, fileNameList)
            // If the first stream is not a CloudReplayStream, the values are stored but prepared
            // stays false.
            prepared = true
        }
    }

    /**
     * 设置播放倍速
     */
    override fun setSpeed(speed: ReplaySpeed) {
        // The speed is recorded even without a stream, and getSpeed reports this recorded value
        // rather than querying the stream.
        currentSpeed = speed
        (streams.firstOrNull() as? CloudReplayStream)?.setSpeed(speed.value)
    }

    /**
     * 获取当前播放倍速
     */
    override fun getSpeed(): ReplaySpeed = currentSpeed

    override fun createPrimaryStream(): StreamInterface? {
        val stream = CloudReplayStream.create(deviceId).apply {
            // Each callback without a user listener gets a fallback that only logs under the tag
            // CloudReplay.
            setOnChunkNotFound(chunkNotFoundListener ?: {
                Log.w("CloudReplay", "Chunk not found at timestamp: $it")
                Unit
            })
            setOnComplete(downloadCompleteListener ?: {
                Log.i("CloudReplay", "Download completed")
                Unit
            })
            setOnRetrieveError(retrieveErrorListener ?: {
                Log.w("CloudReplay", "Retrieve error: $it")
                Unit
            })
        }
        return stream
    }

    override fun createSecondaryStream(): StreamInterface? {
        // Without a secondary stream, extra players receive data only when their setupStream
        // entries use the primary stream.
        return null
    }

    override fun start() {
        // Both setupStream and prepare must have run.
        if (!initialized || !prepared) {
            return
        }
        super.start()
    }

    override fun destroy() {
        super.destroy()
        // These flags are cleared even when super.destroy returned early. started is reset here
        // because BasePlayer.destroy leaves it unchanged.
        prepared = false
        started = false
    }
}
