package com.tg.data.http.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * One line of a service status shown on a device card or in device settings: icon, message and
 * colours, the service type it tells of and the page it opens.
 */
@Parcelize
data class ServiceStatusData(
    val type: String? = null,
    val icon: String? = null,
    val msg: String? = null,
    @SerializedName("msg_color")
    val msgColor: String? = null,
    @SerializedName("bg_color")
    val bgColor: String? = null,
    val url: String? = null,
    @SerializedName("show_right_arrow")
    val isRightArrowShowing: Boolean = false
) : Parcelable
