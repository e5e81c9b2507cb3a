package com.ixdevex.icam.data.device_feed.model

/**
 * 喂食量
 *
 * @property amount 喂食量
 * @property reserved 保留
 */
data class FeedFood(
    val amount: Int,
    val reserved: Int = 0
)
