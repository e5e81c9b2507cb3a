package com.brirolin.core.media.source.impl.live

import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

/**
 * Live video of one camera index of a multi-lens device; the mini stream when its transport
 * channel is 6. Frames come through the camera's per-channel listener.
 */
open class ChannelDeviceLiveMediaSource(deviceFacade: DeviceFacade) : DeviceLiveMediaSource(deviceFacade) {
    companion object {
        private const val TAG = "_MediaSource__Device_Live_Channel"
        private const val MINI_CHANNEL = 6
    }

    var cameraIndex: Int = 0

    private var transportChannel = 2

    @JvmName("applyCameraIndex")
    fun setCameraIndex(index: Int) {
        cameraIndex = index
    }

    fun setVideoTransportChannel(channel: Int) {
        transportChannel = channel
    }

    var videoTransportChannel: Int
        get() = transportChannel
        @JvmName("assignVideoTransportChannel")
        set(value) {
            transportChannel = value
        }

    /** The main stream uses the camera's main listener; the other channels register their own. */
    override fun autoObserverFrames(): Boolean = transportChannel == 2

    override fun startVideo() {
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (!camera.isConnected) return
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][startVideo] index=$cameraIndex, channel=$transportChannel")
        if (transportChannel != 2) {
            camera.registerCameraAVListener(transportChannel, internalDeprecatedFramesCallback)
        }
        when {
            transportChannel == MINI_CHANNEL -> camera.startShowMini()
            cameraIndex == 0 -> camera.startShow()
            else -> camera.startLiveShow(cameraIndex, 0)
        }
        CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
    }

    override fun stopVideo() {
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        when {
            transportChannel == MINI_CHANNEL -> camera.stopShowMini()
            cameraIndex == 0 -> camera.stopShow()
            else -> camera.stopLiveShow(cameraIndex)
        }
        if (transportChannel != 2) {
            camera.onICameraAVListenerMap.remove(transportChannel)
        }
    }

    override fun requireKeyFrame() {
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) {
            CameraCMDHelper(camera).setStreamCtrlCMD(cameraIndex, resolution)
        }
    }
}
