/*
 * Serializable packet that pairs a total count with a list of RecordIndex entries.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class RecordIndexPacket(
    val total: Int,
    val list: List<RecordIndex>
)
