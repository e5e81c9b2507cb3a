/*
 * Callback that calls onSuccess with the captured time on the source's status observer, if one is
 * set.
 */
package com.brirolin.core.media.source.impl.cloud

class ObtainSuccessNotifier(
    private val source: CloudStorageMediaSource,
    private val callbackTime: Long
) : () -> Unit {
    private fun notifyObtainSuccess() {
        source.obtainStatusObserver?.onSuccess(callbackTime)
    }

    override fun invoke() {
        notifyObtainSuccess()
    }
}
