/*
 * Settings record with one flag, openForeSight, defaulting to true, encoded by Moshi.
 */
package com.tg.app.activity.device.settings.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceConfig(
    val openForeSight: Boolean = true
)
