/*
 * Serializable ringtone packet whose fields serialize under their own property names.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class RingtonePacket(
    val id: Int,
    val type: Int,
    val format: Int,
    val codec: Int,
    val content: String,
)
