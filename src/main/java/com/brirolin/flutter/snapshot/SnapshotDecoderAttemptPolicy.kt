package com.brirolin.flutter.snapshot

/**
 * When a decoder attempt of the live snapshot has had its chance: a key frame arriving after the
 * attempt was offered frames without giving a picture ends it, and so does running past
 * STALL_TIMEOUT_MS with frames offered.
 */
internal object SnapshotDecoderAttemptPolicy {
    const val STALL_TIMEOUT_MS = 3_000L

    fun shouldRotateAtKeyFrame(isKeyFrame: Boolean, framesOffered: Int): Boolean =
        isKeyFrame && framesOffered > 0

    fun isStalled(framesOffered: Int, elapsedMs: Long): Boolean =
        framesOffered > 0 && elapsedMs >= STALL_TIMEOUT_MS
}
