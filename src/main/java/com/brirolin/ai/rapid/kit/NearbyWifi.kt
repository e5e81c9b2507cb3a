/*
 * Serializable record of one network entry: an ssid string plus four integer fields.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class NearbyWifi(
    val ssid: String,
    val signal: Int,
    val mode: Int,
    val enctype: Int,
    val status: Int
)
