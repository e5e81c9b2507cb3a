package com.tg.data.http.entity

/**
 * A SIM card's carrier, by its ICCID.
 */
data class SimCard(
    val iccid: String? = null,
    val carrier_identifier: String? = null
)
