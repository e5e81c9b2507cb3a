/*
 * Holds the bind response as a JSON-mapped value. Every property has a default, so keys missing
 * from the response fall back to zero or an empty value.
 */
package com.ixdevex.icam.data.devicemanage.bind.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceBindResult(
    @Json(name = "id") val deviceId: Long = 0L,
    @Json(name = "iccid") val iccId: String = "",
    @Json(name = "auth_status") val authStatus: String = "",
    @Json(name = "is_notice_free_combo") val isNoticeFreeCombo: Int = 0,
    @Json(name = "uuid") var uuid: String = ""
)
