package com.tg.data.http.entity

import com.google.gson.annotations.SerializedName

/**
 * An app-wide service entrance of the device list header.
 */
data class EntranceResponse(
    val type: String? = null,
    val data: Data? = null
)

/**
 * What an entrance shows: icon, message and colours.
 */
data class Data(
    val icon: String? = null,
    val msg: String? = null,
    @SerializedName("msg_color")
    val msgColor: String? = null,
    @SerializedName("bg_color")
    val bgColor: String? = null,
    val url: String? = null
)
