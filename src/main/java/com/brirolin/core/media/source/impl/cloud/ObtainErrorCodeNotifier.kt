/*
 * Callback that reports an error with fixed code 1281, the captured time and the message to the
 * source's status observer, if one is set.
 */
package com.brirolin.core.media.source.impl.cloud

class ObtainErrorCodeNotifier(
    private val source: CloudStorageMediaSource,
    private val callbackTime: Long,
    private val message: String
) : () -> Unit {
    private fun notifyObtainErrorCode() {
        source.obtainStatusObserver?.onError(
            callbackTime,
            1281,
            message
        )
    }

    override fun invoke() {
        notifyObtainErrorCode()
    }
}
