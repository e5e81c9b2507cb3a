package com.brirolin.ai.iot.core.media.capture.video

/**
 * Codecs of captured media.
 */
enum class CodecType {
    AVC,
    MJPEG,
    G711A
}
