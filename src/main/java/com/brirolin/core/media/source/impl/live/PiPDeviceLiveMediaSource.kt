/*
 * Plays a device live stream together with a picture-in-picture view. A start shows the main and
 * mini views, then sets stream channel 0 to the inherited resolution and channel 1 to
 * pipResolution. Stopping hides both views, but only while the facade reports a connection.
 */
package com.brirolin.core.media.source.impl.live

import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

@Deprecated("Use ChannelDeviceLiveMediaSource instead.", level = DeprecationLevel.ERROR)
class PiPDeviceLiveMediaSource(deviceFacade: DeviceFacade) : DeviceLiveMediaSource(deviceFacade) {
    companion object {
        @Deprecated(message = "")
        const val TAG = "_MediaSource_Live_PiP_"
    }

    // Resolution requested on stream channel 1, which carries the picture-in-picture video
    private var pipResolution = 5

    override fun startVideo() {
        val camera = deviceFacade.cameraDoNotUseMe
        // Skips everything when the camera is missing, disconnected or already running live video,
        // so repeated calls never resend the two resolutions.
        if (camera?.isConnected == true && !camera.isRunningLiveVideo) {
            TGLog.i(TAG, "[startVideo] resolution = $resolution")
            camera.startShow()
            camera.startShowMini()

            CameraCMDHelper(camera).setStreamCtrlCMD(0, resolution)
            CameraCMDHelper(camera).setStreamCtrlCMD(1, pipResolution)
        }
    }

    override fun stopVideo() {
        if (deviceFacade.connected()) {
            TGLog.i(TAG, "[stopVideo] ")
            deviceFacade.cameraDoNotUseMe?.stopShow()
            deviceFacade.cameraDoNotUseMe?.stopShowMini()
        }
    }

    fun switchPiPVideoResolution(resolution: Int) {
        TGLog.i(TAG, "[switchPiPVideoResolution] resolutions = $resolution")
        // Stored before the connection check, so a value set while disconnected is applied by the
        // next startVideo.
        pipResolution = resolution


        val camera = deviceFacade.cameraDoNotUseMe
        if (camera?.isConnected == true) {
            TGLog.i(TAG, "[switchPiPVideoResolution] resolutionPiP = $pipResolution")
            CameraCMDHelper(camera).setStreamCtrlCMD(1, pipResolution)
        }
    }
}
