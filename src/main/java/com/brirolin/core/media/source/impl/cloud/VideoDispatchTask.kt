/*
 * Wraps one video frame to run later. When run, it stamps the frame with the token's seek and flow
 * generations, then hands it to the decode listener, even when the frame is null.
 */
package com.brirolin.core.media.source.impl.cloud

import com.tg.data.http.entity.AVFrames

internal class VideoDispatchTask(
    private val avFrames: AVFrames?,
    private val operationToken: CloudStorageMediaSource.PlaybackOperationToken,
    private val source: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        avFrames?.playbackDiscontinuityGeneration = operationToken.seekGeneration
        avFrames?.playbackSegmentGeneration = operationToken.flowGeneration
        source.decodeListener.onCloudDecodeVideoData(avFrames)
    }
}
