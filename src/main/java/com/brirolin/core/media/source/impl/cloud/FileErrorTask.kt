/*
 * Deferred call that forwards a file error to the source's decode listener.
 */
package com.brirolin.core.media.source.impl.cloud

internal class FileErrorTask(
    private val source: CloudStorageMediaSource
) : () -> Unit {
    override fun invoke() {
        source.decodeListener.onCloudDecodeFileError()
    }
}
