package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

/**
 * @Description    : 录像日期表
 */
@Serializable
data class RecordDatesPacket(
    val total: Int,
    val list: List<RecordDate>? = null
)
