package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

/**
 * 采集设置
 * @property width 采集视频的宽
 * @property height 采集视频的高
 * @property frameRate 采集视频的帧率
 * @property bitrate 采集视频的码率
 * @property keyFrameIntervalSec 采集视频的关键帧间隔(秒)
 */
@Keep
data class AudioCaptureSettings(
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val bitrate: Int,
    val keyFrameIntervalSec: Int
)
