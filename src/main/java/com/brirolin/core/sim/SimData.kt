package com.brirolin.core.sim

/**
 * A device's SIM card: its ICCID and, when the server knows it, its operator.
 */
data class SimData(
    val iccid: String,
    val operator: Operator?,
)
