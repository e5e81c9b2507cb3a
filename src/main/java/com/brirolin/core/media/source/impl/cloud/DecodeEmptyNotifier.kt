/*
 * Callback that, when invoked, calls onCloudDecodeEmpty on the source's empty-decode listener.
 */
package com.brirolin.core.media.source.impl.cloud

class DecodeEmptyNotifier(private val source: CloudStorageMediaSource) : () -> Unit {
    private fun notifyDecodeEmpty() {
        source.emptyDecodeListener.onCloudDecodeEmpty()
    }

    override fun invoke() {
        notifyDecodeEmpty()
    }
}
