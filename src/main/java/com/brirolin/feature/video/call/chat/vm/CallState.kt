/*
 * Holds an immutable snapshot of a call's video and voice states, camera, codec and capture size;
 * the derived flags compare against fixed enum values.
 */
package com.brirolin.feature.video.call.chat.vm

import com.brirolin.ai.iot.core.media.capture.video.CameraId
import com.brirolin.ai.iot.core.media.capture.video.CodecType

/**
 * Defaults mean video and voice are unsupported, with the front camera, MJPEG and a 0 by 0 capture
 * size.
 */
data class CallState(
    val videoState: DeviceCallState = DeviceCallState.Nonsupport,
    val voiceState: DeviceCallState = DeviceCallState.Nonsupport,
    val cameraId: CameraId = CameraId.FACING_FRONT,
    val codecType: CodecType = CodecType.MJPEG,
    val captureWidth: Int = 0,
    val captureHeight: Int = 0,
) {
    val isFrontCamera: Boolean
        get() = cameraId == CameraId.FACING_FRONT

    /**
     * True only for Started; every other DeviceCallState gives false.
     */
    val isVideoStarted: Boolean
        get() = videoState == DeviceCallState.Started

    val isVoiceStarted: Boolean
        get() = voiceState == DeviceCallState.Started
}

/**
 * Delegates to the matching function in VideoChatCallViewModelKt, passing the possibly null
 * receiver.
 */
fun CallState?.isVideoStartedNullFalse() = VideoChatCallViewModelKt.isVideoStartedNullFalse(this)

fun CallState?.isVoiceStartedNullFalse() = VideoChatCallViewModelKt.isVoiceStartedNullFalse(this)
