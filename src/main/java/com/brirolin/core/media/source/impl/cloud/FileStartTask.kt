/*
 * Deferred call that forwards a file start to the source's decode listener.
 */
package com.brirolin.core.media.source.impl.cloud

internal class FileStartTask(
    private val source: CloudStorageMediaSource
) : () -> Unit {
    override fun invoke() {
        source.decodeListener.onCloudDecodeFileStart()
    }
}
