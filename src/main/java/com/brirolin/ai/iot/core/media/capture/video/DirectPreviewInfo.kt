package com.brirolin.ai.iot.core.media.capture.video

import androidx.annotation.Keep

/**
 * 直接预览信息
 * @property width 预览画面宽
 * @property height 预览画面高
 * @property rotationDegrees 预览画面角度
 * @property frontFacing 是否前置摄像头
 */
@Keep
data class DirectPreviewInfo(
    val width: Int,
    val height: Int,
    val rotationDegrees: Int,
    val frontFacing: Boolean
)
