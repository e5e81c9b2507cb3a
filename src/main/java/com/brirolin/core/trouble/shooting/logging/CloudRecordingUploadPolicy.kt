package com.brirolin.core.trouble.shooting.logging

/**
 * The rules of the cloud recording capture for the debug log: a clip starts on a key frame, is
 * rotated at the first key frame after CLIP_DURATION_MS, and the upload conversion of a group of
 * raw files gets a base time plus a time per file.
 */
internal object CloudRecordingUploadPolicy {
    const val CLIP_DURATION_MS = 60_000L
    const val CONVERSION_BASE_TIMEOUT_MS = 10_000L
    const val CONVERSION_TIMEOUT_PER_FILE_MS = 5_000L

    fun canStart(keyFrame: Boolean): Boolean = keyFrame

    fun shouldRotate(firstVideoSourceMs: Long, timestampMs: Long, keyFrame: Boolean): Boolean =
        keyFrame && timestampMs - firstVideoSourceMs >= CLIP_DURATION_MS

    fun conversionTimeoutMs(fileCount: Int): Long =
        CONVERSION_BASE_TIMEOUT_MS + fileCount.coerceAtLeast(0) * CONVERSION_TIMEOUT_PER_FILE_MS
}
