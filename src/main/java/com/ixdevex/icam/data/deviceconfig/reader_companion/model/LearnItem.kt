package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 单日学习时长
 *
 * @property date          日期
 * @property duration      学习时长
 *
 */
@JsonClass(generateAdapter = true)
data class LearnItem(
    @Json(name = "date") val date: String = "",
    @Json(name = "duration") val duration: Int = 0,
)
