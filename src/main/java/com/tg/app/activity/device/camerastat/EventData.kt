/*
 * An immutable event record with five required fields, which EventDataJsonAdapter reads and
 * writes.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventData(
    val level: String,
    val deviceId: String,
    val name: String,
    val detail: String,
    val time: Long
)
