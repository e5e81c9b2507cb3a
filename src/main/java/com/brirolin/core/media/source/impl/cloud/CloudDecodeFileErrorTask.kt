package com.brirolin.core.media.source.impl.cloud

import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource.Companion.TAG
import com.brirolin.base.toolkit.asTime
import com.tg.appcommon.android.TGLog

/** The file could be downloaded but not demuxed for playback. */
private const val ERROR_FILE_DEMUXING = CloudStorageMediaSource.ERROR_CODE_DECODE_ERROR

internal class CloudDecodeFileErrorTask(
    private val owner: CloudStorageMediaSource,
) : () -> Unit {
    override fun invoke() {
        owner.markTrimCompleted()
        if (owner.consumptionMode == CloudStorageMediaSource.ConsumptionMode.DOWNLOAD) {
            if (owner.endBoundaryGate.isClosed()) {
                owner.obtainStatusObserver?.onComplete()
                return
            }
            owner.postStatusCallback(owner.getCurrentPlaybackTime()) {
                owner.obtainStatusObserver?.onError(
                    owner.currentDownloadTime,
                    CloudDownloadException.REASON_FILE_ERROR,
                    "An anomaly occurred during file download",
                )
            }
            owner.retryDownloadWithBackoff("download-file-error")
            return
        }
        TGLog.i(TAG, "[${owner.getDeviceId()}][decode-file-error] callbackTime=${owner.requestedSeekTime.asTime(owner.timeZone)} lastEnd=${owner.lastDownloadEnd.asTime(owner.timeZone)} near=${owner.isPlaybackNearEnd()} restartPending=${owner.decodeRestartPending}")
        if (owner.endBoundaryGate.isClosed()) {
            owner.notifyCompleteIfNeeded()
            return
        }
        owner.postStatusCallback(owner.getCurrentPlaybackTime()) {
            owner.obtainStatusObserver?.onError(
                owner.getCurrentPlaybackTime(),
                ERROR_FILE_DEMUXING,
                "An anomaly occurred during playback",
            )
        }
    }
}
