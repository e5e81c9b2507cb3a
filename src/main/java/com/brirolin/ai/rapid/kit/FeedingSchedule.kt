package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

/**
 * 喂食计划
 * @param total  总计量
 * @param list  喂食定时信息
 */
@Serializable
data class FeedingSchedule(
    val total: Int,
    val list: List<FeedingTimer>? = null,
)
