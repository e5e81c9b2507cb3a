package com.brirolin.core.video.capture

import android.content.Context
import android.view.ViewGroup
import com.brirolin.ai.iot.core.media.capture.video.CameraVideoCapture
import com.brirolin.ai.iot.core.media.capture.video.CaptureObserver
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCapture
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.ai.iot.core.media.capture.video.encode.MjpegVideoEncoder
import com.brirolin.ai.iot.core.media.capture.video.encode.HardwareAvcVideoEncoder
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.TGLog

/**
 * Sends the phone camera's video to the device of the facade: captures and encodes it in the
 * codec asked for, shows the preview, and writes each encoded frame to the device's camera while
 * the device allows it. With instructionAuto the start/stop instructions are sent too; otherwise
 * the caller negotiates them and only sets deviceAllowed.
 */
class VideoCaptor(
    private val deviceFacade: DeviceFacade,
    context: Context,
    codecType: CodecType = CodecType.AVC,
) {
    private val videoCapture = VideoCapture(
        context,
        CameraVideoCapture(context),
        if (codecType == CodecType.MJPEG) MjpegVideoEncoder() else HardwareAvcVideoEncoder()
    )
    private var instructionAuto = true
    @Volatile
    private var deviceAllowed = false
    private var listener: CaptureObserver? = null
    private var running = false

    init {
        videoCapture.captureObserver = object : CaptureObserver {
            override fun onError(code: Int, message: String) {
                listener?.onError(code, message)
            }

            override fun onInitialFramePrepared(size: Pair<Int, Int>) {
                listener?.onInitialFramePrepared(size)
            }

            override fun onPrepared(frame: VideoFrame) {
                send(frame)
                listener?.onPrepared(frame)
            }
        }
    }

    fun setInstructionAuto(auto: Boolean) {
        instructionAuto = auto
    }

    fun setDeviceAllowed(allowed: Boolean) {
        deviceAllowed = allowed
    }

    fun setMirrorOnFront(mirror: Boolean) {
        videoCapture.mirrorOnFront = mirror
    }

    fun setVideoCaptureListener(listener: CaptureObserver?) {
        this.listener = listener
    }

    fun attachPreview(parentView: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        videoCapture.attachPreview(parentView, layoutParams)
    }

    fun start(configure: VideoCaptureConfigure) {
        if (running) return
        running = true
        if (instructionAuto) {
            deviceAllowed = true
            deviceFacade.cameraDoNotUseMe?.startSpeaking()
        }
        videoCapture.start(configure)
        TGLog.i(TAG, "[start] ${configure.width}x${configure.height}, codec=${configure.codecType}")
    }

    fun stop() {
        if (!running) return
        running = false
        videoCapture.stop()
        if (instructionAuto) {
            deviceFacade.cameraDoNotUseMe?.stopSpeaking()
        }
        deviceAllowed = false
    }

    private fun send(frame: VideoFrame) {
        if (!deviceAllowed) return
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) {
            camera.sendVideoFrame(frame.buffer)
        }
    }

    companion object {
        private const val TAG = "VideoCaptor"
    }
}
