package com.brirolin.ai.iot.core.media.capture.video

/**
 * Which phone camera to capture from.
 */
enum class CameraId {
    FACING_FRONT,
    FACING_BACK
}
