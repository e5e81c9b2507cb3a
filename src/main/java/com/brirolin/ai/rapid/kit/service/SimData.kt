package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SIM卡信息
 */
@Serializable
data class SimData(
    @SerialName("iccid")
    val iccId: String? = null,//ICCID
    val carrier: String? = null,//运营商
)
