package com.brirolin.ai.iot.core.media.capture.video

/**
 * 统一的视频帧数据结构。
 */
data class VideoFrame(
    val width: Int,
    val height: Int,
    val timestampMs: Long,
    val codecType: CodecType,
    val keyFrame: Boolean,
    val buffer: ByteArray
)
