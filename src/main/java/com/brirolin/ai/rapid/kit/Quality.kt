package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

/**
 * 清晰度信息数据类
 */
@Serializable
data class Quality(
    val label: String,    // 清晰度标签
    val value: Int        // 清晰度值
)
