package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 电池电量状态
 *
 * @property level                  电池电量
 * @property isLow                  是否低电量
 * @property isCharging             是否正在充电
 */
@Serializable
data class BatteryStatus(
  @SerialName("qoe") val level: Int = 0,
  @SerialName("is_qoe_low") val isLow: Boolean = false,
  @SerialName("is_charging") val isCharging: Boolean = false
)
