package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.Companion.TAG
import com.tg.appcommon.android.TGLog

internal class CloudDecodeFileStartTask(
    private val owner: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        owner.markTrimCompleted()
        TGLog.i(TAG, "[${owner.getDeviceId()}][decode-file-complete] markTrimCompleted dropped=${owner.handleAllDataDropped()} ")
        if (owner.consumptionMode == CloudStorageMediaSource.ConsumptionMode.DOWNLOAD) {
            owner.finishCurrentDownload("decode-file-complete")
            return
        }
        if (owner.isPlaybackNearEnd()) {
            owner.notifyCompleteIfNeeded()
        } else if (!owner.endBoundaryGate.isClosed()) {
            owner.retryPlaybackFromLastUtc("decode-file-retry")
        }
    }
}
