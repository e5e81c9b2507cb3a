package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.JsonClass

/**
 * 设备学习时长
 *
 * @property isDemoData          是否演示数据
 * @property list                数据
 *
 */
@JsonClass(generateAdapter = true)
data class LearningInfo(
    val isDemoData: Boolean,
    val list: List<LearnItem>? = emptyList()
)
