package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

/**
 * 下次喂食时间数据类
 */
data class NextFeedTimeData(
    val nextFeedTime: String = "-",
    val nextDayOfWeek: String = "-",
    val nextFeedAmount: Int = 0
)
