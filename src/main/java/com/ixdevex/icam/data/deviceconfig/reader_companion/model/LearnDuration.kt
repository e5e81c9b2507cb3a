/*
 * Holds start, end and last timestamps and image paths plus ossid and uuid. The JSON key last_ts
 * maps to the property lastLearnDuration, and every absent field defaults to an empty string or
 * zero.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LearnDuration(
    @Json(name = "end_image_path") val end_image_path: String = "",
    @Json(name = "end_ts") val end_ts: Int = 0,
    @Json(name = "last_image_path") val last_image_path: String = "",
    @Json(name = "last_ts") val lastLearnDuration: Long = 0,
    @Json(name = "ossid") val ossid: String = "",
    @Json(name = "start_image_path") val start_image_path: String = "",
    @Json(name = "start_ts") val start_ts: Int = 0,
    @Json(name = "uuid") val uuid: String = ""
)
