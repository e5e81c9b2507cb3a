/*
 * Serializable pair of a Wi-Fi network's SSID and its signal value.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class CurrentWifi(
    val ssid: String,
    val signal: Int,
)
