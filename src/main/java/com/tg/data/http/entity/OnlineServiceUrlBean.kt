/*
 * Holds a URL with device, user and uuid values, read by Gson from JSON.
 */
package com.tg.data.http.entity

import com.google.gson.annotations.SerializedName

data class OnlineServiceUrlBean(
    @SerializedName("device_id")
    val deviceId: Long,
    val url: String,
    @SerializedName("user_id")
    val userId: Long,
    val uuid: String
)
