package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 缩略图
 */
@Serializable
data class Thumbnail(
    @SerialName("image_path")
    val url: String = "",
    @SerialName("event_time")
    val updateAt: Int = 0,
)
