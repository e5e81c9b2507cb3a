package com.brirolin.core.media.source.impl.local

import com.brirolin.core.media.render.DeviceScreenRecord

/**
 * Tells the download's media source when a recorder starts and stops, so the source counts the
 * recordings that are running (as the cloud downloader does for its source).
 */
internal class DeviceStorageDownloaderRecorderAction(
    private val source: DeviceStorageMediaSource?,
) : DeviceScreenRecord.RecordingLifecycleObserver {

    override fun onStart() {
        source?.notifyTimelapseRecordingStarted()
    }

    override fun onStop() {
        source?.notifyTimelapseRecordingStopped()
    }
}
