package com.brirolin.core.trouble.shooting.logging

import android.content.Context
import com.brirolin.module.log.CloudRecordingLogAttachments
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudElementaryStreamWriter
import com.tg.data.media.CloudElementaryVideoCodec
import java.io.IOException

/**
 * Holds at most one open capture per channel (frame.subType), kept in insertion order.
 */
internal class CloudRecordingSession(
    val context: Context,
    val deviceId: String,
    val captureSessionId: String
) {
    var aborted = false
    val captures = linkedMapOf<Int, ChannelCapture>()
    val finishedFiles = mutableListOf<ChannelCapture>()

    /**
     * Frames with an empty payload or a codec that fromMediaCodec does not map are dropped. A
     * codec change, then the duration limit, may close the current clip before the frame is
     * written. IOException from append reaches the caller.
     */
    @Throws(IOException::class)
    fun writeFrame(frame: AVFrames) {
        val payload = frame.data
        if (payload.isEmpty()) return
        val codec = CloudElementaryVideoCodec.fromMediaCodec(frame.mediaCodec) ?: return
        val existingCapture = captures[frame.subType]
        // Compared by reference, so one clip file never mixes two codecs.
        if (existingCapture != null && existingCapture.codec !== codec) {
            closeCapture(existingCapture, "codec-change")
        }
        val currentCapture = captures[frame.subType]
        if (
            currentCapture != null &&
            CloudRecordingUploadPolicy.shouldRotate(currentCapture.firstVideoSourceMs, frame.timestamp, frame.isKeyFrame)
        ) {
            closeCapture(currentCapture, "clip-duration-limit")
        }
        // Read again because the checks above may have removed the capture.
        var capture = captures[frame.subType]
        if (capture == null) {
            // Until canStart accepts a frame by its key-frame flag, frames on a channel with no
            // open clip are dropped.
            if (!CloudRecordingUploadPolicy.canStart(frame.isKeyFrame)) return
            val startedAtMs = System.currentTimeMillis()
            val pendingFile = CloudRecordingLogAttachments.createPendingVideoFile(
                context,
                deviceId,
                frame.subType,
                codec.fileExtension,
                startedAtMs
            )
            val writer = pendingFile?.let(::CloudElementaryStreamWriter)
            capture = if (writer != null && writer.start()) {
                ChannelCapture(
                    channel = frame.subType,
                    codec = codec,
                    writer = writer,
                    pendingFile = pendingFile,
                    startedAtMs = startedAtMs,
                    firstVideoSourceMs = frame.timestamp,
                    firstVideoUtcMs = resolveUtcTimestamp(frame),
                    lastVideoUtcMs = resolveUtcTimestamp(frame),
                    closeReason = ""
                ).also { captures[frame.subType] = it }
            } else {
                // If the writer cannot be created or started, the pending file is removed and the
                // frame dropped. The next frame tries again.
                if (pendingFile != null) CloudRecordingLogAttachments.discardPendingVideo(context, pendingFile)
                null
            }
            if (capture == null) return
        }
        capture.lastVideoUtcMs = resolveUtcTimestamp(frame)
        capture.writer.append(payload)
    }

    fun discardAll() {
        // Iterates over a copy because entries are removed inside the loop.
        captures.values.toList().forEach { capture ->
            captures.remove(capture.channel)
            capture.writer.discard()
            CloudRecordingLogAttachments.discardPendingVideo(context, capture.pendingFile)
        }
        finishedFiles.toList().forEach { capture ->
            CloudRecordingLogAttachments.discardPendingVideo(context, capture.pendingFile)
            finishedFiles.remove(capture)
        }
    }

    /**
     * The channel is removed first, so its next frame opens a new clip. An exception from finish
     * counts as false.
     */
    fun closeCapture(capture: ChannelCapture, reason: String) {
        captures.remove(capture.channel)
        capture.closeReason = reason
        val finished = runCatching(capture.writer::finish).getOrDefault(false)
        if (!finished) {
            aborted = true
            capture.writer.discard()
            CloudRecordingLogAttachments.discardPendingVideo(context, capture.pendingFile)
            return
        }
        finishedFiles.add(capture)
    }

    // Prefers the frame's UTC start timestamp when set, else falls back to the frame timestamp.
    private fun resolveUtcTimestamp(frame: AVFrames): Long {
        return frame.starterUtcTimestamp.takeIf { it > 0L } ?: frame.timestamp
    }
}
