/*
 * Gson maps the JSON key preview_stat to previewStatStatus, which defaults to 0.
 */
package com.tg.app.activity.device.camerastat

import com.google.gson.annotations.SerializedName

data class LogConfig(
    @SerializedName("preview_stat") val previewStatStatus: Int = 0
)
