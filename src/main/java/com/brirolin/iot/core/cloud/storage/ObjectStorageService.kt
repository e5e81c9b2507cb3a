/*
 * Downloads stored objects for one device through a cloud object storage client. Each enqueue call
 * records a single pending download. When the storage id differs from the current one, it fetches
 * an access token, builds an ObjectStorage from it and configures that storage with an inner
 * observer. Once configuration succeeds, the pending request is turned into a path and run on a
 * single-thread executor. Results pass back through the inner observer to the caller's observer,
 * and are dropped after destroy. Only the latest request is kept, so a new enqueue replaces one
 * that has not been sent yet.
 */
package com.brirolin.iot.core.cloud.storage

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.log.CloudRecordingLogAttachments
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

internal class ObjectStorageService(
    private val context: Context,
    private val deviceId: String,
    private val observer: Observer
) {
    /**
     * Random per instance, and passed with every raw capture along with the device id.
     */
    private val instanceId = UUID.randomUUID().toString()

    /**
     * Formats the time-mode timestamp into year/month/day/hour folders followed by a
     * minute-seconds name.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd/HH/mm-ss", Locale.US)
    /**
     * When set, applied to dateFormat before each time-mode path is built. Otherwise the format
     * keeps whatever zone it last had.
     */
    var timeZone: TimeZone? = null
    private var storage: ObjectStorage? = null
    private var storageId: String? = null
    private var accessToken: StorageAccessToken? = null
    /**
     * Holds at most one download. Each enqueue overwrites it, and it is cleared when dispatched,
     * on configuration failure, or on destroy.
     */
    private var pendingRequest: PendingDownload? = null
    /**
     * Read by every inner callback and by the executor task, so work already in flight stops
     * forwarding once destroy runs.
     */
    @Volatile
    private var destroyed = false

    // Per-download log context: taskId -> OSS path, used to attach raw bytes via CloudRecordingLogAttachments.
    private val taskPaths = ConcurrentHashMap<Long, String>()

    // Downloads run on a dedicated single thread so callers are not blocked.
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "object-storage-download-$deviceId")
    }

    /**
     * Sits between the storage client and the caller's observer. Every callback returns early
     * after destroy. A successful configuration is the point where a request that waited for a
     * token finally gets sent.
     */
    private val innerObserver = object : Observer {
        override fun onConfiguredSuccess() {
            if (destroyed) return
            observer.onConfiguredSuccess()
            if (!dispatchPendingRequest()) {
                TGLog.i(TAG, "[onConfiguredSuccess] no pending request to dispatch.")
            }
        }

        override fun onConfiguredFailure(code: Int, message: String) {
            if (destroyed) return
            // Dropping the request means a failed configuration never sends it later under another
            // token.
            pendingRequest = null
            observer.onConfiguredFailure(code, message)
        }

        override fun onDownloadStart(taskId: Long) {
            if (destroyed) return
            observer.onDownloadStart(taskId)
        }

        override fun onDownloadSuccess(data: ByteArray, taskId: Long) {
            if (destroyed) return
            // Attach the raw bytes together with their OSS path.
            val path = taskPaths.remove(taskId)
            // A path exists only when capture was enabled at dispatch time, so otherwise the data
            // goes straight to the observer.
            if (path != null) {
                CloudRecordingLogAttachments.captureRaw(context, deviceId, instanceId, path, taskId, data)
            }
            observer.onDownloadSuccess(data, taskId)
        }

        override fun onDownloadFailure(code: Int, message: String, taskId: Long) {
            if (destroyed) return
            // Removed here as well, so failed tasks do not leave entries behind in the map.
            taskPaths.remove(taskId)
            observer.onDownloadFailure(code, message, taskId)
        }
    }

    /**
     * The flag is set first so that callbacks and tasks already running bail out. shutdownNow then
     * discards queued tasks, so any later dispatch is rejected.
     */
    fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true
        storage?.destroy()
        storage = null
        storageId = ""
        pendingRequest = null
        taskPaths.clear()
        executor.shutdownNow()
    }

    /**
     * @return - true表示无需等待，立即下载文件
     */
    fun enqueue(targetStorageId: String, taskId: Long): Boolean {
        TGLog.i(TAG, "[enqueue] $targetStorageId, $taskId (${taskId.asTime()})")
        pendingRequest = PendingDownload(relativeFilePath = null, taskId = taskId)
        if (targetStorageId != this.storageId) {
            val previousStorageId = this.storageId
            this.storageId = targetStorageId
            TGLog.i(TAG, "[enqueueInternal]     |_ storageId changed, previous: $previousStorageId")
            initialize(targetStorageId)
            return false
        }
        return dispatchPendingRequest()
    }

    /** 精确路径队列 */
    fun enqueueFile(targetStorageId: String, relativeFilePath: String, taskId: Long): Boolean {
        TGLog.i(TAG, "[enqueueFile] $targetStorageId, file=$relativeFilePath, taskId=$taskId")
        pendingRequest = PendingDownload(
            relativeFilePath = relativeFilePath.trimStart(*charArrayOf()),
            taskId = taskId
        )
        if (targetStorageId != this.storageId) {
            val previousStorageId = this.storageId
            this.storageId = targetStorageId
            TGLog.i(TAG, "[enqueueInternal]     |_ storageId changed, previous: $previousStorageId")
            initialize(targetStorageId)
            return false
        }
        return dispatchPendingRequest()
    }

    /**
     * Returns true only when a download task was handed to the executor. In files mode, root "r"
     * with relative path "a/b" gives "r/a/b", and an empty root gives "a/b". In time mode, taskId
     * passes through DateUtil.getTimestampFiveSec and is formatted, giving "r/<formatted>.data".
     */
    private fun dispatchPendingRequest(): Boolean {
        if (destroyed) return false
        val request = pendingRequest ?: return false
        val oss = storage ?: return false
        val filePath = if (request.relativeFilePath != null) {
            val rootPath = accessToken?.rootPath.orEmpty().trimEnd(*charArrayOf())
            val relativePath = request.relativeFilePath
            (if (rootPath.isNotEmpty()) "$rootPath/$relativePath" else relativePath).also {
                TGLog.i(TAG, "[resolveFilePath] files-mode: $it")
            }
        } else {
            timeZone?.let(dateFormat::setTimeZone)
            val timestamp = DateUtil.getTimestampFiveSec(request.taskId)
            val rootPath = accessToken?.rootPath.orEmpty().trimEnd(*charArrayOf())
            val datePath = dateFormat.format(timestamp)
            (if (rootPath.isNotEmpty()) "$rootPath/$datePath.data" else "$datePath.data").also {
                TGLog.i(TAG, "[resolveFilePath] time-mode: $it")
            }
        }
        // Cleared before submission, so a request is sent at most once even if the executor
        // rejects it.
        pendingRequest = null

        // Register OSS path for raw-content capture, keyed by taskId
        if (CloudRecordingLogAttachments.isEnabled(context)) {
            // Registered before execute, so the path is already present when the success callback
            // looks it up.
            taskPaths[request.taskId] = filePath
        }

        try {
            executor.execute {
                // Checked again because the task runs later on the executor thread, and destroy
                // may have happened in between.
                if (!destroyed) {
                    oss.download(filePath, request.taskId)
                }
            }
            return true
        } catch (error: RejectedExecutionException) {
            taskPaths.remove(request.taskId)
            TGLog.i(TAG, "[dispatchPendingRequest] rejected: $error")
            observer.onDownloadFailure(
                ERROR_DOWNLOAD_OBJECT,
                error.message ?: "download executor rejected task",
                request.taskId
            )
            return false
        }
    }

    /**
     * Clearing storage makes dispatchPendingRequest return false until the new token arrives. The
     * callback then stores the token, builds the storage and configures it with innerObserver, and
     * success later triggers the dispatch. If the factory returns no storage, the pending request
     * is dropped and ERROR_PLATFORM_NOT_SUPPORT is reported.
     */
    private fun initialize(storageId: String) {
        TGLog.i(TAG, "[initialize] ...")
        // The previous storage and its root path belong to the previous id: nothing is sent
        // until the new id's token has configured its own.
        storage = null
        requestToken(deviceId, storageId) { resp ->
            if (destroyed) {
                TGLog.i(TAG, "[initialize] ignore token callback after destroy")
                return@requestToken
            }
            if (resp.success) {
                val token = resp.data
                if (token != null && !destroyed) {
                    accessToken = token
                    storage = ObjectStorageFactory.create(token)
                    // Only the value from toSafeLogString is written to the log and the console
                    // event.
                    val safeToken = token.toSafeLogString()
                    TGLog.i(TAG, "[initialize]     |_ token = $safeToken")
                    TGLog.i(TAG, "[initialize]     |_ service = $storage")
                    if (storage != null) {
                        ConsoleEvents.enqueue(
                            ConsoleEvents.Level.NOTICE,
                            deviceId,
                            "oss-token-info",
                            safeToken
                        )
                    }
                    storage?.configure(context, token, innerObserver)
                        ?: run {
                            pendingRequest = null
                            observer.onConfiguredFailure(
                                ERROR_PLATFORM_NOT_SUPPORT,
                                "platform \"${token.platform}\" not support."
                            )
                        }
                }
                return@requestToken
            }
            TGLog.i(TAG, "[initialize]     |_ error: ${resp.code}, ${resp.message}")
            // Without a token the id is not current, so a later enqueue asks for one again.
            this.storageId = null
            pendingRequest = null
            // Reports the server's code and message under ERROR_GRANT_ACCESS.
            observer.onConfiguredFailure(ERROR_GRANT_ACCESS, "${resp.code}, ${resp.message}")
        }
    }

    companion object {
        const val TAG = "ObjectStorageService_"

        /**
         * - code 1 = 平台不支持
         * - code 2 = 下载对象错误
         * - code 3 = 授权错误
         */
        const val ERROR_PLATFORM_NOT_SUPPORT = 1;
        const val ERROR_DOWNLOAD_OBJECT = 2;
        const val ERROR_GRANT_ACCESS = 3;

        /**
         * Sends a GET for the device with the storage id as a parameter. On success the body is
         * parsed into a token, and a failed parse gives code -1. On HTTP failure a missing code
         * becomes 0 and a missing message becomes empty. Each branch calls the consumer once.
         */
        private fun requestToken(
            deviceId: String,
            storageId: String,
            consumer: Consumer<Resp<StorageAccessToken>>
        ) {
            Http.build()
                .path("/v2/cloud/oss-token-by-user/$deviceId")
                .param("", storageId)
                .get { response ->
                    if (response.isSuccess) {
                        val accessToken = response.parse(StorageAccessToken::class.java)
                        if (accessToken != null) {
                            consumer.accept(Resp.success(accessToken))
                        } else {
                            consumer.accept(Resp.error<StorageAccessToken>(-1, "failed to parse resp."))
                        }
                    } else {
                        val code = response.code ?: 0
                        val message = response.message.orEmpty()
                        consumer.accept(Resp.error<StorageAccessToken>(code, message))
                    }
                }
        }
    }
}
