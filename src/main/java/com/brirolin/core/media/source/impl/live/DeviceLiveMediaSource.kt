package com.brirolin.core.media.source.impl.live

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.media.source.impl.DeviceMediaSource
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

/**
 * Live video and audio of a device's main stream, at the chosen stream quality.
 */
open class DeviceLiveMediaSource(deviceFacade: DeviceFacade) : DeviceMediaSource(deviceFacade) {
    companion object {
        private const val TAG = "_MediaSource__Device_Live"
        private const val GET_STREAM_CTRL = 802
    }

    /** Stream quality sent with the stream control command. */
    @Volatile
    var resolution: Int = 1
        protected set

    override fun playType(): Int = 2

    override fun startVideo() {
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected && !camera.isRunningLiveVideo) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][startVideo] resolution = $resolution")
            camera.startShow()
            CameraCMDHelper(camera).setStreamCtrlCMD(0, resolution)
        }
    }

    override fun stopVideo() {
        if (deviceFacade.connected()) {
            deviceFacade.cameraDoNotUseMe?.stopShow()
        }
    }

    override fun startAudio() {
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) camera.startAudio()
    }

    override fun stopAudio() {
        if (deviceFacade.connected()) {
            deviceFacade.cameraDoNotUseMe?.stopAudio()
        }
    }

    /** The device starts a new key frame when the stream control is sent again. */
    open fun requireKeyFrame() {
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) {
            CameraCMDHelper(camera).setStreamCtrlCMD(0, resolution)
        }
    }

    fun switchVideoResolution(resolution: Int) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][switchVideoResolution] $resolution")
        this.resolution = resolution
        requireKeyFrame()
    }

    fun currentVideoResolution(): Int = resolution

    /**
     * Asks the device for its stream qualities (802). The answer (803) holds the channel (int),
     * the current quality (byte 4), the count (byte 5), then one byte per quality.
     */
    fun querySupportedResolutions(consumer: Consumer<Resp<List<LiveResolutions>>>) {
        if (!deviceFacade.connected()) {
            consumer.accept(Resp.error(-1, "device not connected"))
            return
        }
        deviceFacade.instruct.create(GET_STREAM_CTRL)
            .data(AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0))
            .send { resp: Resp<ByteArray> ->
                val data = resp.data
                if (!resp.success || data == null || data.size < 6) {
                    consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "no resolutions"))
                    return@send
                }
                val count = data[5].toInt() and 0xff
                val list = (0 until count).mapNotNull { i ->
                    data.getOrNull(6 + i)?.toInt()?.and(0xff)?.let { LiveResolutions(it, labelOf(it)) }
                }
                consumer.accept(Resp.success(list))
            }
    }

    private fun labelOf(value: Int): String = when (value) {
        1 -> "HD"
        2 -> "SD"
        3 -> "LD"
        else -> "Q$value"
    }
}
