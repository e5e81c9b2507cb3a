package com.brirolin.core.sim

/**
 * What the cloud knows of one SIM card: its ICCID and, when known, its carrier.
 */
data class SimData(val iccId: String?, val operator: Operator?)
