package com.brirolin.core.media.source.impl.cloud

/**
 * Builds the runnables that tell a source's obtain-status observer how fetching a cloud file went.
 */
object ObtainNotifier {
    fun obtainStartNotifier(source: CloudStorageMediaSource, callbackTime: Long): Runnable =
        Runnable(ObtainStartNotifier(source, callbackTime))

    fun obtainSuccessNotifier(source: CloudStorageMediaSource, callbackTime: Long): Runnable =
        Runnable(ObtainSuccessNotifier(source, callbackTime))

    fun obtainNotFoundNotifier(source: CloudStorageMediaSource, callbackTime: Long): Runnable =
        Runnable(ObtainNotFoundNotifier(source, callbackTime))

    fun obtainErrorCodeNotifier(source: CloudStorageMediaSource, callbackTime: Long, message: String): Runnable =
        Runnable(ObtainErrorCodeNotifier(source, callbackTime, message))

    fun obtainErrorWithMessageNotifier(source: CloudStorageMediaSource, code: Int, message: String): Runnable =
        Runnable(ObtainErrorWithMessageNotifier(source, code, message))
}
