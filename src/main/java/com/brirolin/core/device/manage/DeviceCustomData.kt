package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备上传的自定义数据实体
 *
 * 用于表示设备上报的单条自定义数据
 *
 * @property data 设备上报的自定义数据
 * @property time 时间
 */
@NotProguard
data class DeviceCustomData(
    @SerializedName("data") var data: String? = "",
    @SerializedName("time") var time: Long? = 0
)
