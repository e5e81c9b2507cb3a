/*
 * Holds two Long values read from the JSON keys doorbell and call_merge, each zero when absent.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastCallTime(
    @Json(name = "doorbell") val doorbell: Long = 0,
    @Json(name = "call_merge") val call_merge: Long = 0
)
