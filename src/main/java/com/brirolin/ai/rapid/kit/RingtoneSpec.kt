package com.brirolin.ai.rapid.kit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two keys are renamed to snake_case; with no defaults, decoding requires every field.
 */
@Serializable
data class RingtoneSpec(
    // 采样率设置
    @SerialName("sample_rate")
    val sampleRate: Int,
    // 采样精度设置
    @SerialName("bit_depth")
    val bitDepth: Int,
    // 声道
    val channels: Int,
    // 编码 ID 设置
    val id: Int,
    // 单包限制
    val limit: Int,
    // 文件格式
    val format: List<Int>,
    // 编码格式
    val codec: List<Int>,
)
