package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName

/**
 * One device of /v2/device/list.
 */
data class DeviceInfoBasic(
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("device_name")
    val deviceName: String? = null,
    @SerializedName("des_key")
    val videoDecryptionKey: String? = null
)

/**
 * One page of devices.
 */
data class DeviceInfoBasicPage(
    @SerializedName("items")
    val list: List<DeviceInfoBasic>? = null,
    val total: Int = 0
)
