package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

/**
 * Represents the battery state information.
 *
 * This data class contains information about the battery's mode, power level, and low battery status.
 *
 * @property mode The battery mode.
 * @property power The battery power level.
 * @property low The low battery indicator.
 */
@Serializable
data class BatteryState(val mode: Int, val power: Int, val low: Int)
