package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.Companion.TAG
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.PlaybackOperationToken
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames

internal class CloudDecodeVideoTask(
    private val frames: AVFrames?,
    private val token: PlaybackOperationToken,
    private val owner: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        frames ?: return
        if (frames.dataSize == 0) {
            TGLog.i(TAG, "[${owner.getDeviceId()}][decode-video-empty-payload] subType=${frames.subType} ts=${frames.timestamp}")
            return
        }
        if (owner.handleResumeFrame(frames)) {
            return
        }
        if (owner.handleDownloadFrame(frames)) {
            return
        }
        owner.dispatchProcessedFrames(listOf(frames), "video", token)
    }
}
