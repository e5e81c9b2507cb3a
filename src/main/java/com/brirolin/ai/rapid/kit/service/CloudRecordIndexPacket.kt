/*
 * Holds records decoded from the JSON key "items" plus a total; missing keys default to empty and
 * zero.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CloudRecordIndexPacket(
    @SerialName("items")
    val list: List<CloudRecordIndex> = emptyList(),
    val total: Int = 0
)
