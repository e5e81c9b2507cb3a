/*
 * Moshi model of one highlight video. Every property has a default, so keys missing from the JSON
 * fall back to zero, empty text or enabled true. Only deviceName accepts an explicit JSON null,
 * and Moshi rejects a null for any other property.
 */
package com.ixdevex.icam.data.device_highlight.bean

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HighlightVideo(
    @Json(name = "id")
    val id: Int = 0,
    @Json(name = "deviceId")
    val deviceId: Int = 0,
    @Json(name = "uuid")
    val uuid: String = "",
    @Json(name = "title")
    val title: String = "",
    @Json(name = "coverImg")
    val coverImg: String = "",
    @Json(name = "videoURL")
    val videoURL: String = "",
    @Json(name = "deleted")
    val deleted: Int = 0,
    @Json(name = "createTime")
    val createTime: Long = 0,
    @Json(name = "deviceName")
    val deviceName: String? = "",
    @Json(name = "enabled")
    val enabled: Boolean = true,
    @Json(name = "remainSeconds")
    val remainSeconds: Long = 0
)
