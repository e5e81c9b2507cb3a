/*
 * Highlight list returned for a device; neither field has a default, so both must appear in the
 * JSON.
 */
package com.ixdevex.icam.data.device_highlight.bean

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HighlightResponse(
    @Json(name = "minCreateTime")
    val minCreateTime: Long,
    @Json(name = "videos")
    val videos: List<HighlightVideo>
)
