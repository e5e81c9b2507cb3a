/*
 * Callback that reports a decode failure to the source's status observer with code 1282 and the
 * captured time; nothing happens when the observer is null.
 */
package com.brirolin.core.media.source.impl.cloud

class DecodeFailureNotifier(
    private val source: CloudStorageMediaSource,
    private val callbackTime: Long
) : () -> Unit {
    private fun notifyDecodeFailure() {
        source.obtainStatusObserver?.onError(
            callbackTime,
            1282,
            "Decode failed"
        )
    }

    override fun invoke() {
        notifyDecodeFailure()
    }
}
