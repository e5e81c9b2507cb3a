package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.Companion.TAG
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.PlaybackOperationToken
import com.tg.appcommon.android.TGLog

internal class CloudDecodeEmptyTask(
    private val owner: CloudStorageMediaSource,
    private val token: PlaybackOperationToken,
) : () -> Unit {
    override fun invoke() {
        owner.markTrimCompleted()
        TGLog.i(TAG, "[${owner.getDeviceId()}][decode-empty] markTrimCompleted dropped=${owner.handleAllDataDropped()} ")
        owner.finishCurrentDownload("decode-empty")
        if (owner.isPlaybackNearEnd()) {
            owner.notifyCompleteIfNeeded()
        } else if (
            !owner.shouldTrimResumeData() &&
            !owner.shouldDiscardResumeSegment(token)
        ) {
            owner.requestNextDownloadSegment("decode-empty")
        }
    }
}
