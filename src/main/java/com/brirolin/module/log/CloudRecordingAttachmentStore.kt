/*
 * Keeps a directory of cloud-recording attachments: raw data payloads and committed video files,
 * each paired with a ".meta" sidecar of key=value lines. Raw saves and video commits write through
 * writeAtomically and then call pruneStale, which drops legacy, leftover pending and temp files,
 * entries older than maxAgeMs, and the oldest entries beyond the count and byte limits. Video
 * capture is two-phase: createPendingVideoFile hands out a pending path, the caller fills it, then
 * commitVideo renames it and writes its sidecar, or discardPendingVideo removes it. rawSnapshot,
 * appendToZip, markRawConverted and deleteRaw read or retire stored entries, and a converted=true
 * sidecar line hides a raw entry from rawSnapshot.
 */
package com.brirolin.module.log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Stores attachments flat under root. maxFileCount and maxTotalBytes are applied separately to the
 * data-file pool and the video-file pool, maxFileBytes caps one raw payload or one committed
 * video, and maxAgeMs ages out entries and leftover pending or temp files by last-modified time.
 */
internal class CloudRecordingAttachmentStore(
    private val root: File,
    private val maxFileCount: Int,
    private val maxTotalBytes: Long,
    private val maxFileBytes: Long,
    private val maxAgeMs: Long,
) {
    /**
     * The data file name is derived from captureSessionId and objectPath, so saving the same pair
     * again overwrites the earlier payload and sidecar instead of adding a new entry.
     */
    fun saveRaw(
        deviceId: String,
        captureSessionId: String,
        objectPath: String,
        requestId: Long,
        data: ByteArray,
        capturedAtMs: Long,
    ): SaveResult {
        // Invalid input and oversized payloads return before the directory is created or anything
        // is written.
        if (deviceId.isBlank() || captureSessionId.isBlank() || objectPath.isBlank() || data.isEmpty()) {
            return SaveResult.SKIPPED_INVALID
        }
        if (data.size > maxFileBytes) return SaveResult.SKIPPED_TOO_LARGE

        ensureDirectory()
        val dataFile = File(root, dataFileName(captureSessionId, objectPath))
        // The payload is written before its sidecar; if the sidecar write throws, the data file
        // stays without metadata and readRawAttachment returns null for it.
        writeAtomically(dataFile, data)
        val meta = metaFileFor(dataFile)
        writeAtomically(
            meta,
            buildRawMeta(deviceId, captureSessionId, objectPath, requestId, data, capturedAtMs)
                .toByteArray(Charsets.UTF_8),
        )
        // Stamping both files with capturedAtMs makes age and oldest-first pruning follow capture
        // time rather than write time.
        dataFile.setLastModified(capturedAtMs)
        meta.setLastModified(capturedAtMs)
        // capturedAtMs serves as the current time for pruning here.
        pruneStale(capturedAtMs)
        return SaveResult.SAVED
    }

    /**
     * Returns the first free sequence number for this device, start time and channel; a number
     * counts as taken if either its pending name or its committed name exists, e.g. with sequence
     * 1 committed and 2 pending, sequence 3 is returned. The file itself is not created, and an
     * unsupported extension throws IOException.
     */
    fun createPendingVideoFile(
        deviceId: String,
        channel: Int,
        fileExtension: String,
        startedAtMs: Long,
    ): File {
        ensureDirectory()
        val safeDeviceId = sanitizeId(deviceId, "device")
        val safeExtension = normalizeExtension(fileExtension)
            ?: throw IOException("Unsupported video extension: $fileExtension")
        var sequence = 1
        while (true) {
            val candidate = File(
                root,
                "cloud_${safeDeviceId}_${startedAtMs}_${channel}_$sequence.$safeExtension$PENDING_SUFFIX",
            )
            val legacyCandidate = File(root, candidate.name.removeSuffix(PENDING_SUFFIX))
            if (!candidate.exists() && !legacyCandidate.exists()) return candidate
            sequence += 1
        }
    }

    /**
     * Only a pending file directly in root is accepted. Missing, empty or oversized files, and an
     * extension that differs from metadata.fileExtension, are deleted and reported as false;
     * failures to replace or rename throw IOException.
     */
    fun commitVideo(
        pendingFile: File,
        metadata: CloudRecordingLogAttachments.VideoMetadata,
    ): Boolean {
        if (!isPendingFile(pendingFile)) return false
        if (!pendingFile.isFile || pendingFile.length() <= 0L) {
            pendingFile.delete()
            return false
        }
        if (pendingFile.length() > maxFileBytes) {
            pendingFile.delete()
            return false
        }

        ensureDirectory()
        val movieFile = File(root, pendingFile.name.removeSuffix(PENDING_SUFFIX))
        // An unsupported extension normalizes to null, which never equals a real extension, so
        // such commits are rejected too.
        if (movieFile.extension.lowercase(Locale.ROOT) != normalizeExtension(metadata.fileExtension)) {
            pendingFile.delete()
            return false
        }
        // The existing target is removed first because File.renameTo does not reliably overwrite
        // an existing file.
        if (movieFile.exists() && !movieFile.delete()) {
            throw IOException("Cannot replace ${movieFile.absolutePath}")
        }
        if (!pendingFile.renameTo(movieFile)) {
            throw IOException("Cannot move video stream to ${movieFile.absolutePath}")
        }
        val meta = metaFileFor(movieFile)
        // If the sidecar cannot be written, the committed video is deleted so no video remains
        // without metadata, and the error is rethrown.
        try {
            writeAtomically(meta, buildVideoMeta(metadata, movieFile).toByteArray(Charsets.UTF_8))
        } catch (e: Throwable) {
            movieFile.delete()
            throw e
        }
        movieFile.setLastModified(metadata.completedAtMs)
        meta.setLastModified(metadata.completedAtMs)
        pruneStale(metadata.completedAtMs)
        // Returns false if pruning already removed the new video, e.g. when its size alone exceeds
        // maxTotalBytes.
        return movieFile.isFile
    }

    /**
     * Refuses paths outside root or without the pending suffix; a pending file that no longer
     * exists counts as discarded.
     */
    fun discardPendingVideo(pendingFile: File): Boolean {
        if (!isPendingFile(pendingFile)) return false
        return if (pendingFile.exists()) pendingFile.delete() else true
    }

    /**
     * Outcome of saveRaw; both skipped results leave the disk untouched.
     */
    enum class SaveResult {
        SAVED,
        SKIPPED_INVALID,
        SKIPPED_TOO_LARGE,
    }

    /**
     * Prunes first, then returns only raw entries with a readable, unconverted sidecar, sorted by
     * device, session, request, capture time and path so the order does not depend on directory
     * listing order.
     */
    fun rawSnapshot(nowMs: Long): List<CloudRecordingLogAttachments.RawAttachment> {
        pruneStale(nowMs)
        return listDataFiles()
            .mapNotNull(::readRawAttachment)
            .sortedWith(
                compareBy<CloudRecordingLogAttachments.RawAttachment> { it.deviceId }
                    .thenBy { it.captureSessionId }
                    .thenBy { it.requestId }
                    .thenBy { it.capturedAtMs }
                    .thenBy { it.objectPath },
            )
    }

    /**
     * Adds every data and video file, each followed by its sidecar when present, in name order;
     * the count returned covers only primary files, not sidecars. Converted raw files are
     * included, and the caller keeps ownership of the stream, which stays open.
     */
    fun appendToZip(
        zipOutputStream: ZipOutputStream,
        zipDirectory: String,
        nowMs: Long,
    ): Int {
        pruneStale(nowMs)
        val files = (listDataFiles() + listVideoFiles()).sortedBy { it.name }
        files.forEach { file ->
            copyToZip(zipOutputStream, file, "$zipDirectory/${file.name}")
            val meta = metaFileFor(file)
            if (meta.isFile) {
                copyToZip(zipOutputStream, meta, "$zipDirectory/${meta.name}")
            }
        }
        return files.size
    }

    /**
     * Only files that readRawAttachment accepts are marked, so an entry already marked converted
     * is not appended to twice.
     */
    fun markRawConverted(files: Collection<File>) {
        files.forEach { file ->
            if (readRawAttachment(file) == null) return@forEach
            val meta = metaFileFor(file)
            writeAtomically(
                meta,
                (meta.readText().trimEnd() + "\nconverted=true\n").toByteArray(Charsets.UTF_8),
            )
            // Keeps the sidecar's timestamp equal to its data file's after the rewrite.
            meta.setLastModified(file.lastModified())
        }
    }

    /**
     * Only data files directly in root are deleted, and delete results are ignored.
     */
    fun deleteRaw(files: Collection<File>) {
        files.filter(::isRawFile).forEach { file ->
            file.delete()
            metaFileFor(file).delete()
        }
    }

    /**
     * listFiles returns null when root is missing or cannot be listed, which becomes an empty
     * list.
     */
    fun listDataFiles(): List<File> =
        root.listFiles { file -> isDataFile(file) }?.toList().orEmpty()

    fun listVideoFiles(): List<File> =
        root.listFiles { file -> isVideoFile(file) }?.toList().orEmpty()

    /**
     * Removes the whole directory; the next save or pending-file request recreates it through
     * ensureDirectory.
     */
    fun clear() {
        if (root.exists() && !root.deleteRecursively()) {
            throw IOException("Cannot delete ${root.absolutePath}")
        }
    }

    private fun ensureDirectory() {
        if (!root.exists() && !root.mkdirs()) {
            throw IOException("Cannot create ${root.absolutePath}")
        }
    }

    /**
     * Runs in order: legacy files with their sidecars, pending and temp files older than maxAgeMs
     * without sidecars, then the data pool and the video pool, each against its own limits.
     */
    private fun pruneStale(nowMs: Long) {
        if (!root.exists()) return
        root.listFiles { file -> isLegacyPendingFile(file) }.orEmpty().forEach(::deleteWithMeta)
        root.listFiles { file -> isStalePending(nowMs, file) }.orEmpty().forEach(File::delete)
        pruneFiles(listDataFiles(), nowMs)
        pruneFiles(listVideoFiles(), nowMs)
    }

    /**
     * Example: with maxFileCount 3 and maxTotalBytes 100, files of 40, 30, 20 and 50 bytes from
     * oldest to newest total 140 bytes in 4 files; removing the 40-byte file leaves 3 files and
     * 100 bytes, so the loop stops.
     */
    private fun pruneFiles(files: List<File>, nowMs: Long) {
        files.filter { nowMs - it.lastModified() > maxAgeMs }.forEach(::deleteWithMeta)
        // Oldest first, so the count and size limits drop the oldest entries.
        val remaining = files.filter { it.exists() }
            .sortedWith(compareBy<File> { it.lastModified() }.thenBy { it.name })
            .toMutableList()
        var totalBytes = remaining.sumOf { it.length() }
        while (remaining.size > maxFileCount || totalBytes > maxTotalBytes) {
            val oldest = remaining.removeAt(0)
            totalBytes -= oldest.length()
            deleteWithMeta(oldest)
        }
    }

    private fun deleteWithMeta(file: File) {
        file.delete()
        metaFileFor(file).delete()
    }

    private fun isDataFile(file: File): Boolean =
        file.isFile && file.name.endsWith(DATA_SUFFIX)

    private fun isVideoFile(file: File): Boolean =
        file.isFile && (file.name.endsWith(H264_SUFFIX) || file.name.endsWith(H265_SUFFIX))

    /**
     * Canonical parents are compared so a relative or symlinked path to root still matches, and
     * the name before the pending suffix must carry a supported extension.
     */
    private fun isPendingFile(file: File): Boolean =
        file.parentFile?.canonicalFile == root.canonicalFile &&
            file.name.endsWith(PENDING_SUFFIX) &&
            normalizeExtension(file.name.removeSuffix(PENDING_SUFFIX).substringAfterLast('.')) != null

    private fun isLegacyPendingFile(file: File): Boolean =
        file.isFile && (file.name.endsWith(LEGACY_MP4_SUFFIX) || file.name.endsWith(LEGACY_MP4_PENDING_SUFFIX))

    /**
     * Temp files include those left behind when writeAtomically fails during the write.
     */
    private fun isStalePending(nowMs: Long, file: File): Boolean =
        file.isFile &&
            (file.name.endsWith(PENDING_SUFFIX) || file.name.endsWith(TEMP_SUFFIX)) &&
            nowMs - file.lastModified() > maxAgeMs

    /**
     * The sidecar is always located in root by name alone, whatever directory the given file is
     * in.
     */
    private fun metaFileFor(file: File): File = File(root, "${file.name}.meta")

    /**
     * Example: objectPath "a/b/clip.bin" yields objectName "clip.bin" and name part "clip", which
     * is passed through sanitizeId and joined to the first 16 characters of a hash of session and
     * path. A name without a dot is kept whole.
     */
    private fun dataFileName(captureSessionId: String, objectPath: String): String {
        val objectName = objectPath
            .substringAfterLast('/')
            .substringAfterLast('\\')
        val objectNamePart = objectName.substringBeforeLast('.', objectName)
        val sanitizedObjectPart = sanitizeId(objectNamePart, fallback = "cloud-recording")
        val keyHash = sha256Hex("$captureSessionId\n$objectPath".toByteArray(Charsets.UTF_8))
        return "${sanitizedObjectPart}_${keyHash.take(16)}$DATA_SUFFIX"
    }

    private fun buildRawMeta(
        deviceId: String,
        captureSessionId: String,
        objectPath: String,
        requestId: Long,
        fileBytes: ByteArray,
        capturedAtMs: Long,
    ): String = buildString {
        appendMetaLine("format", "cloud-data")
        appendMetaLine("device_id", deviceId)
        appendMetaLine("capture_session_id", captureSessionId)
        appendMetaLine("object_path", objectPath)
        appendMetaLine("request_id", requestId.toString())
        appendMetaLine("captured_at_ms", capturedAtMs.toString())
        appendMetaLine("size", fileBytes.size.toString())
        appendMetaLine("sha256", sha256Hex(fileBytes))
    }

    /**
     * Size and hash are read from the renamed file on disk, so they describe the committed video.
     */
    private fun buildVideoMeta(
        metadata: CloudRecordingLogAttachments.VideoMetadata,
        movieFile: File,
    ): String = buildString {
        appendMetaLine("format", metadata.fileExtension.lowercase(Locale.ROOT))
        appendMetaLine("device_id", metadata.deviceId)
        appendMetaLine("channel", metadata.channel.toString())
        appendMetaLine("codec", metadata.codec)
        appendMetaLine("started_at_ms", metadata.startedAtMs.toString())
        appendMetaLine("completed_at_ms", metadata.completedAtMs.toString())
        appendMetaLine("first_video_utc_ms", metadata.firstVideoUtcMs.toString())
        appendMetaLine("last_video_utc_ms", metadata.lastVideoUtcMs.toString())
        appendMetaLine("frame_count", metadata.frameCount.toString())
        appendMetaLine("reason", metadata.reason)
        appendMetaLine("size", movieFile.length().toString())
        appendMetaLine("sha256", sha256OfFile(movieFile))
    }

    /**
     * Values go through escapeValue so each key=value pair stays on one line.
     */
    private fun StringBuilder.appendMetaLine(key: String, value: String) {
        append(key)
        append('=')
        append(escapeValue(value))
        append('\n')
    }

    /**
     * Returns null when the file is outside root or lacks the data suffix, the sidecar is missing
     * or unreadable, format is not cloud-data, converted is true, request_id or captured_at_ms is
     * absent or not a Long, an identifier is blank, or the data file is gone.
     */
    private fun readRawAttachment(file: File): CloudRecordingLogAttachments.RawAttachment? {
        if (!isRawFile(file)) return null
        val metadata = runCatching {
            metaFileFor(file).readLines()
                .mapNotNull { line ->
                    val separator = line.indexOf('=')
                    // Lines without '=' or starting with it are skipped; splitting at the first
                    // '=' lets values contain '='.
                    if (separator <= 0) return@mapNotNull null
                    line.substring(0, separator) to unescapeValue(line.substring(separator + 1))
                }
                .toMap()
        }.getOrNull() ?: return null
        if (metadata["format"] != "cloud-data") return null
        if (metadata["converted"] == "true") return null

        return CloudRecordingLogAttachments.RawAttachment(
            file = file,
            deviceId = metadata["device_id"].orEmpty(),
            captureSessionId = metadata["capture_session_id"].orEmpty(),
            objectPath = metadata["object_path"].orEmpty(),
            requestId = metadata["request_id"]?.toLongOrNull() ?: return null,
            capturedAtMs = metadata["captured_at_ms"]?.toLongOrNull() ?: return null,
        ).takeIf {
            it.deviceId.isNotBlank() &&
                it.captureSessionId.isNotBlank() &&
                it.objectPath.isNotBlank() &&
                it.file.isFile
        }
    }

    private fun isRawFile(file: File): Boolean =
        file.parentFile?.canonicalFile == root.canonicalFile && file.name.endsWith(DATA_SUFFIX)

    private fun escapeValue(value: String): String =
        value.replace("\\", "\\\\")
            .replace("\r", "")
            .replace("\n", "")

    /**
     * A backslash and its next character are consumed together, e.g. a, backslash, n, b becomes a,
     * newline, b; a lone trailing backslash is kept as is.
     */
    private fun unescapeValue(value: String): String = buildString(value.length) {
        var index = 0
        while (index < value.length) {
            val char = value[index]
            if (char == '\\' && index + 1 < value.length) {
                when (val next = value[index + 1]) {
                    'n' -> append('\n')
                    'r' -> append('\r')
                    '\\' -> append('\\')
                    else -> append(next)
                }
                index += 2
            } else {
                append(char)
                index += 1
            }
        }
    }

    // Writes to a temp file first, then swaps it in place of the target.
    private fun writeAtomically(file: File, bytes: ByteArray) {
        // The temp file sits next to the target in root and is synced before the rename. If
        // writing throws, the temp file remains until pruneStale removes it after maxAgeMs.
        val tempFile = File(root, "${file.name}$TEMP_SUFFIX")
        FileOutputStream(tempFile).use { output ->
            output.write(bytes)
            output.flush()
            output.fd.sync()
        }
        if (file.exists() && !file.delete()) {
            tempFile.delete()
            throw IOException("Cannot replace ${file.absolutePath}")
        }
        if (!tempFile.renameTo(file)) {
            tempFile.delete()
            throw IOException("Cannot move file to ${file.absolutePath}")
        }
    }

    /**
     * Closes only the entry, leaving the stream open for the next one.
     */
    private fun copyToZip(zipOutputStream: ZipOutputStream, file: File, entryName: String) {
        zipOutputStream.putNextEntry(ZipEntry(entryName))
        FileInputStream(file).use { input -> input.copyTo(zipOutputStream) }
        zipOutputStream.closeEntry()
    }

    /**
     * Caps the result at 40 characters and returns fallback when nothing remains.
     */
    private fun sanitizeId(value: String, fallback: String): String {
        val sanitized = value.replace(Regex(""), "_")
            .trim(*charArrayOf())
            .take(40)
        return sanitized.ifEmpty { fallback }
    }

    /**
     * Returns the canonical stored extension or null; every caller treats null as unsupported.
     */
    private fun normalizeExtension(extension: String): String? {
        val normalized = extension.lowercase(Locale.ROOT).trimStart(*charArrayOf())
        return when (normalized) {
            "" -> H264_SUFFIX.removePrefix(".")
            "", "hevc" -> H265_SUFFIX.removePrefix(".")
            else -> null
        }
    }

    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "".format(it) }

    /**
     * Streams the file in 8192-byte chunks so a large video is never held in memory; read returns
     * -1 at end of file, which ends the loop.
     */
    private fun sha256OfFile(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "".format(it) }
    }

    companion object {
        private const val DATA_SUFFIX = ".data"
        private const val TEMP_SUFFIX = ".tmp"
        private const val PENDING_SUFFIX = ".pending"
        private const val H264_SUFFIX = ""
        private const val H265_SUFFIX = ""
        private const val LEGACY_MP4_PENDING_SUFFIX = ".mp4.pending"
        private const val LEGACY_MP4_SUFFIX = ""
    }
}
