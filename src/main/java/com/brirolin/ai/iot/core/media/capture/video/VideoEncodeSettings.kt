package com.brirolin.ai.iot.core.media.capture.video

/**
 * 视频编码器配置选项
 * @param frameRate 帧率
 * @param bitrate 比特率
 * @param keyFrameIntervalSec 关键帧间隔
 */
data class VideoEncodeSettings(
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val bitrate: Int,
    val keyFrameIntervalSec: Int
)
