/*
 * Holds a device's abilities as parsed from JSON with capitalized keys; every field has a default,
 * so missing keys still give a complete object.
 */
package com.tg.data.bean

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceAbilities(
    @Json(name = "EventSet")
    val eventSet: List<List<String>> = emptyList(),
    @Json(name = "Microphone")
    val microphone: String = "",
    @Json(name = "Profile")
    val profile: DeviceAbilitiesProfile = DeviceAbilitiesProfile()
) {

    /**
     * Only a NoVideo value of exactly 1 gives true; the default of -1 gives false.
     */
    fun isNoVideo(): Boolean {
        return profile.noVideo == 1
    }

}
