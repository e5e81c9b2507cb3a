package com.tg.data.http.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * One line of a service status: icon, message and colours (an icon or message the server leaves out
 * reads as empty, as the status chips take both as text), the service type it tells of, the
 * page it opens, where it is shown (a device card, the device list's top, the device settings or
 * the device's "more" page) and where on a card (centre or top right corner).
 */
@Parcelize
data class ServiceStatusData(
    val type: String? = null,
    val icon: String = "",
    val msg: String = "",
    @SerializedName("msg_color")
    val msgColor: String? = null,
    @SerializedName("bg_color")
    val bgColor: String? = null,
    val url: String? = null,
    val status: String? = null,
    @SerializedName("show_place")
    val showPlace: String? = null,
    val position: String? = null,
    @SerializedName("show_right_arrow")
    val isRightArrowShowing: Boolean = false
) : Parcelable {
    fun isDeviceCard(): Boolean = PLACE_DEVICE_CARD == showPlace

    fun isDeviceListTop(): Boolean = PLACE_DEVICE_LIST_TOP == showPlace

    fun isDeviceSetting(): Boolean = PLACE_DEVICE_SETTING == showPlace

    fun isDeviceMore(): Boolean = PLACE_DEVICE_MORE == showPlace

    fun onCenterPosition(): Boolean = POSITION_CENTER == position

    fun onTopRightCornerPosition(): Boolean = POSITION_TOP_RIGHT == position

    fun isFreeReceive(): Boolean = "free-receive" == status

    companion object {
        const val PLACE_DEVICE_CARD = "device_card"
        const val PLACE_DEVICE_LIST_TOP = "device_list_top"
        const val PLACE_DEVICE_SETTING = "device_setting"
        const val PLACE_DEVICE_MORE = "device_more"
        const val POSITION_CENTER = "center"
        const val POSITION_TOP_RIGHT = "top_right"
    }
}
