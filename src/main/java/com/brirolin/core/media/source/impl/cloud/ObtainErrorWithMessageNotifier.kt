/*
 * Callback that reports an error with the given code and message to the status observer, passing
 * -1 as the time.
 */
package com.brirolin.core.media.source.impl.cloud

class ObtainErrorWithMessageNotifier(
    private val source: CloudStorageMediaSource,
    private val code: Int,
    private val message: String
) : () -> Unit {
    private fun notifyObtainError() {
        source.obtainStatusObserver?.onError(-1L, code, message)
    }

    override fun invoke() {
        notifyObtainError()
    }
}
