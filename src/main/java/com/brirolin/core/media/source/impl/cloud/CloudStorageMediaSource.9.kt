package com.brirolin.core.media.source.impl.cloud

import com.google.gson.annotations.SerializedName
import com.brirolin.core.media.source.MediaSource
import com.tg.appcommon.android.TGLog
import java.util.concurrent.LinkedBlockingQueue

open class CloudStorageMediaSource : MediaSource() {
    companion object {
        private const val TAG_LOG = "_MediaSource_Cloud_"

        private const val LONG_TIMEOUT_MS = 10_000L

        private const val MILLIS_PER_SECOND = 1000L
        /**
         * 5 * 1000 = 5000 ms.
         */
        private const val END_TOLERANCE_MS = 5 * MILLIS_PER_SECOND
        private const val DEFAULT_PREFETCH_DELAY_MS = 500L
        private const val DEFAULT_PRELOAD_SECONDS = 5
        private const val DEFAULT_RETRY_DELAY_MS = 500L
    }

    private val lock = Object()
    private val callbackQueue = LinkedBlockingQueue<DownloadTask>()

    @Volatile
    private var endReached = false
    private var pendingRecovery: PendingMissingRecovery? = null

    private data class DownloadTask(
        val requestTimeOrId: Long,
        val operationToken: PlaybackOperationToken,
    )

    enum class ConsumptionMode {
        PLAYBACK,
        DOWNLOAD,
    }

    private data class SeekTrimChannelState(
        var gateOpened: Boolean = false,
        var firstObservedVideoTimestamp: Long = Long.MIN_VALUE,
        var firstObservedVideoUtcTimestamp: Long = -1L,
    )

    interface ObtainStatusObserver {
        fun onInitSuccess() {}

        fun onStart(requestTimeOrId: Long)

        fun onSuccess(requestTimeOrId: Long)

        fun onError(requestTimeOrId: Long, errorCode: Int, message: String)

        fun onComplete()

        fun onDataSourceChanged(dataSource: DataSource)
    }

    // Takes queued download tasks and starts them only while they still match the current flow.
    internal inner class LooperRunnable : Runnable {
        /**
         * Volatile so a change made on another thread is seen on the next loop check.
         */
        @Volatile
        var running: Boolean = false

        override fun run() {
            TGLog.i(TAG_LOG, "[$instanceIdentity][$deviceId][Obtain-Looping] STARTED ...")
            while (running) {
                try {
                    TGLog.i(TAG_LOG, "[$instanceIdentity][$deviceId][Obtain-Looping]  ...")
                    // Blocks until a task arrives. An interrupt is caught and the loop goes on
                    // while running stays true, so stopping needs running cleared plus a wake-up.
                    val task = callbackQueue.take()
                    val consumedCurrentTask = synchronized(lock) {
                        // Checked and started under the same lock, so the flow, seek, end and
                        // recovery state cannot change between the check and startDownloadTask. A
                        // task is skipped if its flow is no longer current, a seek matching its
                        // seek generation is pending, the end was reached, or a missing-data
                        // recovery is pending.
                        if (!isCurrentFlow(task.operationToken) || matchesPendingSeek(task.operationToken.seekGeneration) || endReached || pendingRecovery != null) {
                            false
                        } else {
                            startDownloadTask(task)
                            true
                        }
                    }
                    // Skipped tasks are only logged, never put back in the queue.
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

    private data class PlaybackOperationToken(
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
     * JvmOverloads gives Java callers constructors that omit trailing arguments. SerializedName
     * maps the snake_case JSON keys.
     */
    data class DataSource @JvmOverloads constructor(
        @SerializedName("start_time") var startTime: Long? = 0,
        @SerializedName("end_time") var endTime: Long? = 0,
        @SerializedName("ossid") var ossId: String? = "",
        @SerializedName("tag") var tag: String? = null,
        @SerializedName("files") var files: List<String>? = null,
    )
}
