package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

/**
 * 录制日期数据类
 */
@Serializable
data class RecordDate(
    val year: Int,
    val month: Int,
    val day: Int
)
