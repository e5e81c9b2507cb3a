/*
 * Keeps an on-disk cache of captured cloud-recording objects and finished videos, gated by a
 * persisted enabled flag, and does every store access under one lock. Raw captures are written on
 * a single daemon executor with at most four writes queued at once. Disabling, clearing and
 * snapshotting also run on that executor, so they are ordered against the queued writes. An upload
 * conversion runs as beginUploadConversion, then markConvertedRaw or deleteConvertedRaw, then
 * endUploadConversion, and new captures are refused while it runs. Pending video files are created
 * and then either committed with metadata or discarded, and each call builds a fresh store over
 * the same directory.
 */
package com.brirolin.module.log

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipOutputStream

object CloudRecordingLogAttachments {

    data class RawAttachment(
        val file: File,
        val deviceId: String,
        val captureSessionId: String,
        val objectPath: String,
        val requestId: Long,
        val capturedAtMs: Long,
    )

    data class VideoMetadata(
        val deviceId: String,
        val channel: Int,
        val codec: String,
        val fileExtension: String,
        val startedAtMs: Long,
        val completedAtMs: Long,
        val firstVideoUtcMs: Long,
        val lastVideoUtcMs: Long,
        val frameCount: Long,
        val reason: String,
    )

    private const val TAG = "CloudRecordingLogAttachments_"
    private const val PREFS_NAME = "com_brirolin_module_log_cloud_recording_attachments"
    private const val KEY_ENABLED = "enabled"
    /**
     * Limits handed to every store built by createStore: 32 MiB is 33,554,432 bytes, 16 MiB is
     * 16,777,216 bytes and 48 hours is 172,800,000 ms.
     */
    const val MAX_FILE_COUNT = 24
    const val MAX_TOTAL_BYTES = 32L * 1024 * 1024
    const val MAX_SINGLE_FILE_BYTES = 16L * 1024 * 1024
    const val MAX_AGE_MS = 48L * 60 * 60 * 1000

    private val lock = Any()
    /**
     * One thread runs queued writes, clears and snapshots in submission order, and the daemon flag
     * keeps it from holding the process alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "cloud-recording-log-attachments").apply { isDaemon = true }
    }
    // Number of raw writes queued on the executor; captures beyond the bound are dropped.
    private val pendingWriteCount = AtomicInteger(0)
    /**
     * True from a successful beginUploadConversion until endUploadConversion, a failed snapshot or
     * setEnabled(false); captureRaw returns early while it is set.
     */
    private val conversionRunning = AtomicBoolean(false)
    // Number of snapshots taken; a write queued behind a snapshot finds it changed and is dropped.
    private val snapshotCount = AtomicInteger(0)

    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ENABLED, false)

    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        // Tasks queued on the executor keep the application context when one exists, not the
        // caller's.
        val app = context.applicationContext ?: context
        prefs(app).edit().putBoolean(KEY_ENABLED, enabled).apply()
        if (!enabled) {
            // Resetting the flag here lets captures resume after re-enabling, even if
            // endUploadConversion is never called.
            conversionRunning.set(false)
            executor.execute { clearStore(app, "setEnabled") }
        }
    }

    @JvmStatic
    fun captureRaw(
        context: Context,
        deviceId: String,
        captureSessionId: String,
        objectPath: String,
        requestId: Long,
        data: ByteArray,
    ) {
        val app = context.applicationContext ?: context
        // Read before any check, so any snapshot taken after this call starts cancels the write.
        // Example: the count is 3 here, a snapshot raises it to 4, and the queued task sees 4 ≠ 3
        // and stores nothing.
        val snapshotsBefore = snapshotCount.get()
        if (!isEnabled(app) || conversionRunning.get()) return
        if (deviceId.isBlank() || captureSessionId.isBlank() || objectPath.isBlank() ||
            data.isEmpty() || data.size > MAX_SINGLE_FILE_BYTES
        ) {
            XLogProxy.w(TAG, "[captureRaw] skipped invalid object, size=${data.size}")
            return
        }
        // Increment first, then test, so concurrent callers cannot overshoot: a fifth pending
        // write sees 5, undoes its increment and returns.
        if (pendingWriteCount.incrementAndGet() > 4) {
            pendingWriteCount.decrementAndGet()
            XLogProxy.w(TAG, "[captureRaw] skipped because the bounded write queue is full")
            return
        }
        executor.execute {
            try {
                // The flag is read again because the store may have been disabled after this task
                // was queued.
                if (isEnabled(app) && snapshotCount.get() == snapshotsBefore) {
                    val stored = synchronized(lock) {
                        createStore(app).saveRaw(
                            deviceId = deviceId,
                            captureSessionId = captureSessionId,
                            objectPath = objectPath,
                            requestId = requestId,
                            data = data,
                            capturedAtMs = System.currentTimeMillis(),
                        )
                    }
                    XLogProxy.i(TAG, "[captureRaw] result=$stored, size=${data.size}")
                }
            } catch (throwable: Throwable) {
                XLogProxy.e(TAG, "[captureRaw] failed: ${throwable.message}")
            } finally {
                // Frees the queue slot whatever the write's outcome, including a skip or an
                // exception.
                pendingWriteCount.decrementAndGet()
            }
        }
    }

    @JvmStatic
    fun cleanIfDisabled(context: Context) {
        val app = context.applicationContext ?: context
        if (!isEnabled(app)) executor.execute { clearStore(app, "cleanIfDisabled") }
    }

    @JvmStatic
    fun clear(context: Context) {
        val app = context.applicationContext ?: context
        executor.execute { clearStore(app, "clear") }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun appendToLogZip(context: Context, zipOutputStream: ZipOutputStream): Int {
        val app = context.applicationContext ?: context
        // Runs on the caller's thread under the lock. When disabled it clears leftover files and
        // returns 0; otherwise it returns the store's result for entries under the given prefix.
        return synchronized(lock) {
            val store = createStore(app)
            if (!isEnabled(app)) {
                runCatching { store.clear() }
                    .onFailure { XLogProxy.w(TAG, "[appendToLogZip] stale-file cleanup failed: ${it.message}") }
                0
            } else {
                store.appendToZip(zipOutputStream, "xlog_cache/cloud_recordings", System.currentTimeMillis())
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun beginUploadConversion(context: Context): List<RawAttachment> {
        val app = context.applicationContext ?: context
        if (!isEnabled(app)) return emptyList()
        // Only one conversion can be active at a time; a second caller gets an IOException and
        // leaves the flag untouched.
        if (!conversionRunning.compareAndSet(false, true)) {
            throw IOException("Cloud recording conversion is already running")
        }
        return try {
            // The snapshot runs on the executor and the caller blocks for it, so writes queued
            // earlier finish first. On failure the flag is reset and the cause is unwrapped from
            // the executor's wrapper exception.
            executor.submit(Callable { snapshotRawAttachments(app) }).get()
        } catch (throwable: Throwable) {
            conversionRunning.set(false)
            throw IOException("Failed to snapshot cloud recordings", throwable.cause ?: throwable)
        }
    }

    private fun snapshotRawAttachments(context: Context): List<RawAttachment> = synchronized(lock) {
        // Counted before the enabled check, so pending writes are dropped even when the snapshot
        // finds the store disabled.
        snapshotCount.incrementAndGet()
        if (!isEnabled(context)) {
            createStore(context).clear()
            emptyList()
        } else {
            createStore(context).rawSnapshot(System.currentTimeMillis())
        }
    }

    @JvmStatic
    fun markConvertedRaw(context: Context, attachments: Collection<RawAttachment>) {
        val app = context.applicationContext ?: context
        synchronized(lock) {
            // Only the files are passed on; the other attachment fields are not used here.
            createStore(app).markRawConverted(attachments.map { it.file })
        }
    }

    @JvmStatic
    fun deleteConvertedRaw(context: Context, attachments: Collection<RawAttachment>) {
        val app = context.applicationContext ?: context
        synchronized(lock) {
            createStore(app).deleteRaw(attachments.map { it.file })
        }
    }

    @JvmStatic
    fun endUploadConversion() {
        // Must follow every successful beginUploadConversion, or captures stay refused until the
        // store is disabled.
        conversionRunning.set(false)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun createPendingVideoFile(
        context: Context,
        deviceId: String,
        channel: Int,
        fileExtension: String,
        startedAtMs: Long,
    ): File? {
        val app = context.applicationContext ?: context
        // This unlocked check is an early exit. The check is repeated under the lock because
        // setEnabled changes the flag without taking it.
        if (!isEnabled(app)) return null
        return synchronized(lock) {
            if (!isEnabled(app)) null else createStore(app).createPendingVideoFile(
                deviceId = deviceId,
                channel = channel,
                fileExtension = fileExtension,
                startedAtMs = startedAtMs,
            )
        }
    }

    @JvmStatic
    fun commitPendingVideo(context: Context, pendingFile: File, metadata: VideoMetadata): Boolean {
        val app = context.applicationContext ?: context
        return synchronized(lock) {
            val store = createStore(app)
            // A late commit after disabling removes the pending file and reports false instead of
            // storing it.
            if (!isEnabled(app)) {
                store.discardPendingVideo(pendingFile)
                false
            } else store.commitVideo(pendingFile, metadata)
        }
    }

    @JvmStatic
    fun discardPendingVideo(context: Context, file: File?) {
        // Accepts null so the possibly null result of createPendingVideoFile can be passed
        // straight in.
        if (file == null) return
        val app = context.applicationContext ?: context
        synchronized(lock) { createStore(app).discardPendingVideo(file) }
    }

    private fun clearStore(context: Context, reason: String) {
        synchronized(lock) {
            // Failures are logged, not thrown, so an executor task that clears the store never
            // ends with an exception.
            runCatching { createStore(context).clear() }
                .onSuccess { XLogProxy.i(TAG, "[$reason] cached cloud recordings removed") }
                .onFailure { XLogProxy.w(TAG, "[$reason] cleanup failed: ${it.message}") }
        }
    }

    /**
     * Every store uses the directory filesDir/tg_log/cloud_recordings with the limits above.
     */
    private fun createStore(context: Context): CloudRecordingAttachmentStore =
        CloudRecordingAttachmentStore(
            root = File(File(context.filesDir, "tg_log"), "cloud_recordings"),
            maxFileCount = MAX_FILE_COUNT,
            maxTotalBytes = MAX_TOTAL_BYTES,
            maxFileBytes = MAX_SINGLE_FILE_BYTES,
            maxAgeMs = MAX_AGE_MS,
        )

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
