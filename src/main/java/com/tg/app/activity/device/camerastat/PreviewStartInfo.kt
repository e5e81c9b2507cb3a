/*
 * Holds a preview's entry time and device status for Moshi JSON conversion.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

/**
 * JSON lacking either key keeps its default, -1 or empty string.
 */
@JsonClass(generateAdapter = true)
data class PreviewStartInfo(
    val entryTime: Long = -1,
    val deviceStatus: String = "",
)
