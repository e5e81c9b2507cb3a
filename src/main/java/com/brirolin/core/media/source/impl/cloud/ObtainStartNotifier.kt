/*
 * Callback that calls onStart with the captured time on the source's status observer, if one is
 * set.
 */
package com.brirolin.core.media.source.impl.cloud

class ObtainStartNotifier(
    private val source: CloudStorageMediaSource,
    private val callbackTime: Long
) : () -> Unit {
    private fun notifyObtainStart() {
        source.obtainStatusObserver?.onStart(callbackTime)
    }

    override fun invoke() {
        notifyObtainStart()
    }
}
