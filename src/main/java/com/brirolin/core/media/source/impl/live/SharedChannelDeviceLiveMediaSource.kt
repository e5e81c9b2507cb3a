/*
 * Streams live video on several camera indexes of one shared channel. cameraIndexSet lists the
 * indexes to play. startVideo runs the base start, then opens each listed index and sets its
 * resolution. stopVideo closes each index before the base stop. The per-index start and stop
 * methods update the set and open or close that one stream at once.
 */
package com.brirolin.core.media.source.impl.live

import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

open class SharedChannelDeviceLiveMediaSource(deviceFacade: DeviceFacade) :
    DeviceLiveMediaSource(deviceFacade) {
    companion object {
        @Deprecated(message = "")
        const val TAG = "_MediaSource__Device_Live_Shared_Channel"
    }

    /**
     * Camera indexes to stream. Index 0 is present from the start, so a plain startVideo opens
     * index 0 even if no index was ever added.
     */
    val cameraIndexSet = HashSet<Int>().apply {
        add(0)
    }

    // Guards iteration over cameraIndexSet
    private val lock = Any()

    fun startSharedChannelStream(cameraIndex: Int) {
        val camera = deviceFacade.cameraDoNotUseMe
        // Only a null camera is skipped here. Unlike requireKeyFrame, no connection check is made
        // before sending the resolution.
        if (camera != null) {
            camera.startShowOnSharedChannel(cameraIndex)
            CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
        }
    }

    fun stopSharedChannelStream(cameraIndex: Int) {
        deviceFacade.cameraDoNotUseMe?.stopShowOnSharedChannel(cameraIndex)
    }

    override fun requireKeyFrame() {
        synchronized(lock) {
            cameraIndexSet.forEach {
                val camera = deviceFacade.cameraDoNotUseMe
                if (camera?.isConnected == true) {
                    TGLog.i(
                        TAG,
                        "[$instanceIdentity][$deviceId][requireKeyFrame] cameraIndex = $it , resolution = $resolution"
                    )
                    CameraCMDHelper(camera).setStreamCtrlCMD(
                        it,
                        resolution
                    )
                }
            }
        }
    }

    override fun startVideo() {
        super.startVideo()
        synchronized(lock) {
            cameraIndexSet.forEach {
                startSharedChannelStream(it)
            }
        }
    }

    fun startVideoOnShareChannel(cameraIndex: Int) {
        // A duplicate index leaves the set unchanged, yet the stream is still started and its
        // resolution sent again.
        synchronized(lock) { cameraIndexSet.add(cameraIndex) }
        startSharedChannelStream(cameraIndex)
    }

    override fun stopVideo() {
        synchronized(lock) {
            cameraIndexSet.forEach {
                stopSharedChannelStream(it)
            }
        }
        super.stopVideo()
    }

    fun stopVideoOnShareChannel(cameraIndex: Int) {
        synchronized(lock) { cameraIndexSet.remove(cameraIndex) }
        stopSharedChannelStream(cameraIndex)
    }

    open fun switchVideoResolution(cameraIndex: Int, resolution: Int) {
        TGLog.i(
            TAG,
            "[$instanceIdentity][$deviceId][setVideoResolution] current cameraIndex = $cameraIndex , resolution = ${this.resolution}"
        )
        // One resolution field serves every index. With indexes {0, 2}, switchVideoResolution(2,
        // 3) now sends 3 to index 2 only, but a later requireKeyFrame or startVideo sends 3 to
        // both.
        this.resolution = resolution
        val camera = deviceFacade.cameraDoNotUseMe
        if (camera?.isConnected == true) {
            TGLog.i(
                TAG,
                "[$instanceIdentity][$deviceId][setVideoResolution] cameraIndex = $cameraIndex , resolution = ${this.resolution}"
            )
            CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, this.resolution)
        }
    }
}
