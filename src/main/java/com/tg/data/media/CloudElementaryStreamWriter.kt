/*
 * Writes byte payloads back to back into one file and counts the payloads and bytes so the result
 * can be checked. Calls go in this order: start, then append any number of times, then finish or
 * discard. start refuses while a stream is open and first removes any existing file. finish
 * deletes the file and returns false when nothing was written or the length on disk differs from
 * the counted bytes.
 */
package com.tg.data.media

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class CloudElementaryStreamWriter(
    private val targetFile: File
) {
    private var output: BufferedOutputStream? = null
    private var fileOutput: FileOutputStream? = null

    var frameCount: Long = 0L
        private set
    var byteCount: Long = 0L
        private set

    fun start(): Boolean {
        // A second start while a stream is open changes nothing.
        if (output != null) return false
        targetFile.parentFile?.let { parent ->
            if (!parent.exists() && !parent.mkdirs()) return false
        }
        // The old file is removed so output starts empty; if it cannot be deleted, start fails.
        if (targetFile.exists() && !targetFile.delete()) return false
        frameCount = 0L
        byteCount = 0L
        return runCatching {
            fileOutput = targetFile.outputStream()
            output = fileOutput!!.buffered()
            true
        }.getOrElse {
            // If opening fails, the stream fields are reset and the file is removed.
            discard()
            false
        }
    }

    fun append(payload: ByteArray) {
        // Empty payloads are neither written nor counted, so frameCount counts only non-empty
        // payloads.
        if (payload.isEmpty()) return
        val stream = output ?: error("Elementary stream writer is not started")
        stream.write(payload)
        frameCount++
        byteCount += payload.size.toLong()
    }

    fun finish(): Boolean {
        val stream = output ?: return false
        return runCatching {
            stream.flush()
            // Syncing pushes the written bytes to storage before the length check below.
            fileOutput?.fd?.sync()
            stream.close()
            output = null
            fileOutput = null
            // For example, three appends of 100 bytes are complete only when the file length is
            // 300.
            val complete = frameCount > 0L && targetFile.isFile && targetFile.length() == byteCount
            if (!complete) targetFile.delete()
            complete
        }.getOrElse {
            // On any failure, the stream is closed quietly, the fields are reset, and the file is
            // deleted.
            runCatching { stream.close() }
            output = null
            fileOutput = null
            targetFile.delete()
            false
        }
    }

    fun discard() {
        runCatching { output?.close() }
        output = null
        fileOutput = null
        targetFile.delete()
    }
}
