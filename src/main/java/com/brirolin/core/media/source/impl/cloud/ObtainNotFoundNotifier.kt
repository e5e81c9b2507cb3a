/*
 * Callback that reports code 404 with the captured time to the status observer; it is skipped when
 * no observer is set.
 */
package com.brirolin.core.media.source.impl.cloud

class ObtainNotFoundNotifier(
    private val source: CloudStorageMediaSource,
    private val callbackTime: Long
) : () -> Unit {
    private fun notifyObtainNotFound() {
        source.obtainStatusObserver?.onError(callbackTime, 404, "File not found")
    }

    override fun invoke() {
        notifyObtainNotFound()
    }
}
