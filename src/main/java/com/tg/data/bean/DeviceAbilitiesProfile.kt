/*
 * Profile settings nested in DeviceAbilities; NoVideo defaults to -1, which isNoVideo reads as
 * false.
 */
package com.tg.data.bean

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceAbilitiesProfile(
    @Json(name = "LightSens")
    val lightSens: String = "",
    @Json(name = "NoVideo")
    val noVideo: Int = -1
)
