/*
 * Converts raw cloud-recording stream attachments into video files before a log upload.
 * prepareForUpload claims the raw attachments, groups them by device and capture session, and
 * fetches a decryption key per device, cached across groups. For each group, extractGroup feeds
 * the file bytes to a CloudDecodeThread running on its own thread and writes the video frames into
 * a CloudRecordingSession. It then either discards the output or closes the captures and commits
 * the finished files through commitFinishedFiles. beginUploadConversion and endUploadConversion
 * bracket the work; the end call runs on the empty path and in the finally block.
 */
package com.brirolin.core.trouble.shooting.logging

import android.content.Context
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.module.log.CloudRecordingLogAttachments
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudDecodeThread
import com.tg.data.media.OnCloudDecodeListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 上传前把原始云录像码流提取为视频文件。
 */
internal object CloudRecordingUploadConverter {

    /**
     * rawFileCount is the number of claimed raw attachments, extractedVideoFileCount sums
     * committed video files over all groups, and failedGroupCount counts groups that had no key or
     * did not succeed.
     */
    data class Result(
        val rawFileCount: Int,
        val extractedVideoFileCount: Int,
        val failedGroupCount: Int,
    )

    /**
     * 准备上传期转换入口。
     * 按设备和采集会话分组提取原始码流，提取成功的分组标记为已转换。
     */
    fun prepareForUpload(
        context: Context,
        onProgress: ((Int, String) -> Unit)? = null,
    ): Result {
        /**
         * When disabled, this returns zeros before beginUploadConversion is called, so no matching
         * end call is needed.
         */
        if (!CloudRecordingLogAttachments.isEnabled(context)) {
            return Result(rawFileCount = 0, extractedVideoFileCount = 0, failedGroupCount = 0)
        }

        val rawAttachments = CloudRecordingLogAttachments.beginUploadConversion(context)
        /**
         * beginUploadConversion has already run here, so the empty case must still call
         * endUploadConversion.
         */
        if (rawAttachments.isEmpty()) {
            CloudRecordingLogAttachments.endUploadConversion()
            return Result(rawFileCount = 0, extractedVideoFileCount = 0, failedGroupCount = 0)
        }

        try {
            // Groups run in order of their earliest capture time: a group whose minimum
            // capturedAtMs is 500 runs before one whose minimum is 1000.
            val rawGroups = rawAttachments
                .groupBy { it.deviceId to it.captureSessionId }
                .values
                .sortedBy { group -> group.minOf { it.capturedAtMs } }

            val decryptKeyCache = HashMap<String, String>()
            var extractedVideoFileCount = 0
            var failedGroupCount = 0

            for ((groupIndex, rawGroup) in rawGroups.withIndex()) {
                // Inside a group, files are ordered by requestId, then capturedAtMs, then
                // objectPath, and they are fed to the decoder in this order.
                val requestSortedGroup = rawGroup.sortedWith(
                    compareBy<CloudRecordingLogAttachments.RawAttachment> { it.requestId }
                        .thenBy { it.capturedAtMs }
                        .thenBy { it.objectPath },
                )
                // Group progress falls between 5 and 90. With 4 groups, index 2 gives 2*85/4 =
                // 42.5, truncated to 42, so 47 is reported.
                val rawProgressBase = (groupIndex * 85.0 / rawGroups.size).toInt()
                onProgress?.invoke(
                    5 + rawProgressBase,
                    "正在提取云录像原始码流 ${groupIndex + 1}/${rawGroups.size}",
                )

                val deviceId = requestSortedGroup.first().deviceId
                // Only non-null keys are cached, so a failed lookup is tried again for the next
                // group of the same device.
                val decryptKey = decryptKeyCache[deviceId] ?: queryDecryptKey(deviceId).also { key ->
                    if (key != null) decryptKeyCache[deviceId] = key
                }
                // A group without a key counts as failed, and its raw files are not marked as
                // converted.
                if (decryptKey.isNullOrEmpty()) {
                    failedGroupCount++
                    TGLog.w(TAG, "[prepareForUpload] decryption key unavailable, device=$deviceId")
                    continue
                }

                // An exception from extractGroup becomes a failed result with zero files, so the
                // remaining groups still run.
                val groupResult = runCatching { extractGroup(context, requestSortedGroup, decryptKey) }
                    .onFailure { error ->
                        TGLog.w(
                            TAG,
                            "[prepareForUpload] extraction failed, device=$deviceId, session=${requestSortedGroup.first().captureSessionId}: ${error.message}",
                        )
                    }
                    .getOrElse { GroupExtractResult(success = false, fileCount = 0) }
                // Files are counted even for an unsuccessful group, because commitFinishedFiles
                // can commit some files and still report failure.
                extractedVideoFileCount += groupResult.fileCount
                if (groupResult.success) {
                    // 提取成功后标记该分组的原始码流已转换。
                    CloudRecordingLogAttachments.markConvertedRaw(context, requestSortedGroup)
                } else {
                    failedGroupCount++
                }
            }

            onProgress?.invoke(95, "云录像原始码流提取完成")
            return Result(
                rawFileCount = rawAttachments.size,
                extractedVideoFileCount = extractedVideoFileCount,
                failedGroupCount = failedGroupCount,
            )
        } finally {
            // Running in finally ensures endUploadConversion also runs when the loop throws.
            CloudRecordingLogAttachments.endUploadConversion()
        }
    }

    /**
     * Blocks the caller for up to KEY_QUERY_TIMEOUT_MS while waiting for the callback. It returns
     * a key only when the response succeeds and its data is a non-blank String; otherwise it
     * returns null.
     */
    private fun queryDecryptKey(deviceId: String): String? {
        val latch = CountDownLatch(1)
        val keyRef = java.util.concurrent.atomic.AtomicReference<String?>()
        runCatching {
            DeviceInfoQuery.requireVideoDecryptionKey(deviceId) { resp ->
                if (resp.success) {
                    val value = resp.data as? String
                    keyRef.set(value?.takeIf { it.isNotBlank() })
                }
                latch.countDown()
            }
        }.onFailure { error ->
            TGLog.w(TAG, "[queryDecryptKey] request failed, device=$deviceId: ${error.message}")
            // A synchronous failure counts the latch down, so the await below returns at once with
            // a null key.
            latch.countDown()
        }
        // On timeout the result is null; a late callback may still set keyRef, but nothing reads
        // it.
        if (!latch.await(KEY_QUERY_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            TGLog.w(TAG, "[queryDecryptKey] timeout, device=$deviceId")
            return null
        }
        return keyRef.get()
    }

    private data class GroupExtractResult(
        val success: Boolean,
        val fileCount: Int,
    )

    /**
     * Returned by commitFinishedFiles and by the discard branch of extractGroup; success is true
     * only when every finished file was committed.
     */
    data class FinishResult(
        val success: Boolean,
        val fileCount: Int,
    )

    private fun extractGroup(
        context: Context,
        rawGroup: List<CloudRecordingLogAttachments.RawAttachment>,
        desKey: String,
    ): GroupExtractResult {
        if (rawGroup.isEmpty()) return GroupExtractResult(success = true, fileCount = 0)

        val deviceId = rawGroup.first().deviceId
        val captureSessionId = rawGroup.first().captureSessionId
        val session = CloudRecordingSession(context, deviceId, captureSessionId)
        /**
         * One count per raw file, released either by the decoder's file-start callback or by a
         * failed read.
         */
        val startedLatch = CountDownLatch(rawGroup.size)
        val decodeErrorCount = AtomicInteger(0)
        val writeError = AtomicBoolean(false)

        val decodeThread = CloudDecodeThread()
        decodeThread.setDesKey(desKey)
        decodeThread.setListener(object : OnCloudDecodeListener {
            override fun onCloudDecodeFileStart() = startedLatch.countDown()
            override fun onCloudDecodeVideoData(data: AVFrames?) {
                if (data == null) {
                    return
                }
                // A write failure only sets a flag; the group then fails at the check below and
                // all session output is discarded.
                runCatching { session.writeFrame(data) }.onFailure { error ->
                    writeError.set(true)
                    TGLog.w(TAG, "[extractGroup] elementary-stream write failed: ${error.message}")
                }
            }

            override fun onCloudDecodeAudioData(data: AVFrames?) {
                // Audio is not extracted.
            }

            override fun onCloudDecodeFileError() {
                // Any decode error, however many files decoded well, makes the whole group fail.
                decodeErrorCount.incrementAndGet()
            }

            override fun onCloudDecodeTimelapseInfoChanged(isTimelapseFile: Boolean, timelapseFactor: Int) {
                // Timelapse info is not used here.
            }
        })

        for (attachment in rawGroup) {
            // Each file is read fully into memory. A read failure counts the latch down itself,
            // because that file never reaches the decoder.
            runCatching { decodeThread.addData(attachment.file.readBytes()) }
                .onFailure { error ->
                    decodeErrorCount.incrementAndGet()
                    startedLatch.countDown()
                    TGLog.w(TAG, "[extractGroup] raw read failed: ${error.message}")
                }
        }
        /**
         * All data is queued before the thread starts, and resume is called before start.
         */
        decodeThread.resume()
        val decodeJob = Thread(decodeThread, "cloud-recording-upload-extractor").apply {
            // As a daemon thread, a decoder that does not stop cannot keep the process alive.
            isDaemon = true
            start()
        }

        val timeoutMs = CloudRecordingUploadPolicy.conversionTimeoutMs(rawGroup.size)
        /**
         * The latch counts one per raw file: a decode start or a failed read counts it down. The
         * wait ends once every file has started or the policy timeout for this group size passes.
         * The decoder calls onCloudDecodeFileStart after a file's frames are delivered, so the
         * last count comes once the last file is decoded.
         */
        val finished = startedLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
        /**
         * The decoder is stopped whether the wait finished or timed out. The thread is interrupted
         * and then joined for up to 10 seconds; an interrupted join is swallowed.
         */
        decodeThread.forceStopped = true
        decodeThread.stop()
        decodeJob.interrupt()
        runCatching { decodeJob.join(10_000) }

        /**
         * Timeout, a thread still alive after the join, a write failure or any decode error
         * discards everything the session produced.
         */
        val result = if (!finished || decodeJob.isAlive || writeError.get() || decodeErrorCount.get() > 0) {
            session.discardAll()
            FinishResult(success = false, fileCount = 0)
        } else {
            // Iterates over a copy of the captures and closes each one with reason
            // "upload-extraction" before commitFinishedFiles reads session.finishedFiles.
            session.captures.values.toList().forEach { capture ->
                session.closeCapture(capture, "upload-extraction")
            }
            commitFinishedFiles(session)
        }

        /**
         * A group that decoded cleanly but produced no video file still counts as failed.
         */
        val success = result.success && result.fileCount > 0
        TGLog.i(
            TAG,
            "[extractGroup] completed=$finished decoderAlive=${decodeJob.isAlive} " +
                "decodeErrors=${decodeErrorCount.get()} writerFailed=${writeError.get()} videoFiles=${result.fileCount}",
        )
        return GroupExtractResult(success = success, fileCount = result.fileCount)
    }

    /**
     * 逐个提交已关闭的视频文件；会话已中止或没有文件时丢弃全部输出。
     */
    private fun commitFinishedFiles(
        session: CloudRecordingSession,
    ): FinishResult {
        // An aborted session, or one with no finished files, falls through to discardAll below.
        if (!session.aborted && session.finishedFiles.isNotEmpty()) {
            var allCommitted = true
            var finished = 0
            // The loop removes each file from finishedFiles, so it iterates over a copy.
            for (file in session.finishedFiles.toList()) {
                // completedAtMs is the commit time, not the time the capture closed; reason joins
                // the close reason and the capture session id.
                val metadata = CloudRecordingLogAttachments.VideoMetadata(
                    deviceId = session.deviceId,
                    channel = file.channel,
                    codec = file.codec.codecName,
                    fileExtension = file.codec.fileExtension,
                    startedAtMs = file.startedAtMs,
                    completedAtMs = System.currentTimeMillis(),
                    firstVideoUtcMs = file.firstVideoUtcMs,
                    lastVideoUtcMs = file.lastVideoUtcMs,
                    frameCount = file.writer.frameCount,
                    reason = "${file.closeReason}:${session.captureSessionId}",
                )
                val committed = CloudRecordingLogAttachments.commitPendingVideo(
                    session.context,
                    file.pendingFile,
                    metadata,
                )
                // A failed commit discards that pending file and clears allCommitted, but the loop
                // continues. With 3 files and the second failing, the result is success=false and
                // fileCount=2.
                if (committed) finished++ else {
                    CloudRecordingLogAttachments.discardPendingVideo(session.context, file.pendingFile)
                    allCommitted = false
                }
                session.finishedFiles.remove(file)
            }
            return FinishResult(
                success = allCommitted,
                fileCount = finished,
            )
        }
        session.discardAll()
        return FinishResult(success = false, fileCount = 0)
    }

    private const val TAG = "CloudRecordingUploadConverter_"
    /**
     * Each key lookup waits at most 60 seconds.
     */
    private const val KEY_QUERY_TIMEOUT_MS = 60_000L

}
