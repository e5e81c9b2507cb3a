package com.tg.data.http.entity

/**
 * The answer to reporting a switch between a device's SIM cards.
 */
data class SimSwitchData(
    val iccid: String? = null,
    val result: Boolean = false
)
