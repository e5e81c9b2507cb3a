/*
 * Holds the result of one stutter test run, with an optional StutterStats, and derives its elapsed
 * time from the two timestamps.
 */
package com.brirolin.core.auto.test

import com.tg.data.media.StutterStats

/**
 * 卡顿检测测试记录数据类
 */
data class StutterTestRecord(
    val testIndex: Int,                 // 测试序号
    val startTimestamp: Long = 0L,      // 开始时间戳
    val endTimestamp: Long = 0L,        // 结束时间戳
    val success: Boolean = false,       // 是否成功
    val errorMessage: String = "",      // 错误信息
    val wakeUpDuration: Long = 0L,      // 唤醒耗时
    val stutterStats: StutterStats? = null  // 卡顿统计数据
) {
    /**
     * 获取测试总时长（毫秒）
     */
    fun getDuration(): Long {
        // An unset or earlier end, e.g. start 5000 and end 0, yields 0, never a negative span.
        return if (endTimestamp > startTimestamp) {
            endTimestamp - startTimestamp
        } else {
            0L
        }
    }
}
