package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

/**
 * A missing exitTime deserializes as -1. An explicit JSON null fails instead.
 */
@JsonClass(generateAdapter = true)
data class PreviewReportExit(
    val exitTime: Long = -1L
)
