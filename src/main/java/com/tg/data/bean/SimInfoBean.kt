package com.tg.data.bean

/**
 * The carrier (sp_name) of a device's SIM card.
 */
data class SimInfoBean(
    val iccid: String? = null,
    val sp_name: String? = null
)
