/*
 * Serializable pairing of a count with an optional NearbyWifi list that defaults to null; total is
 * never checked against the list's size.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class NearbyWifiPacket(
    val total: Int,
    val list: List<NearbyWifi>? = null
)
