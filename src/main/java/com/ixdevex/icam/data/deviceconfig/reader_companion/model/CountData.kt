/*
 * Holds two string-to-integer count maps read from JSON, each an empty map when its key is absent.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountData(
    @Json(name = "bad_posture") val bad_posture: Map<String, Int> = emptyMap(),
    @Json(name = "enter") val enter: Map<String, Int> = emptyMap(),
)
