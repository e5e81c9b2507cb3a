package com.brirolin.core.device.manage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * 设备电量状态信息
 *
 * @param qoe 电量质量 Quality of Electricity
 * @param low 是否为低电量
 * @param charging 是否充电
 */
@NotProguard
data class DeviceBattery(
    @SerializedName("qoe" ) var qoe: Int? = 0,
    @SerializedName("is_qoe_low" ) var low: Boolean?,
    @SerializedName("is_charging") var charging: Boolean?
)
