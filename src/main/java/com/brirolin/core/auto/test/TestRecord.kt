/*
 * Holds the result of one test run, with mutable average fps and bitrate that can be filled in
 * after construction, and derives elapsed time from its timestamps.
 */
package com.brirolin.core.auto.test

/**
 * 测试记录数据类
 */
data class TestRecord(
    val testIndex: Int,                 // 测试序号
    val startTimestamp: Long = 0L,      // 开始时间戳
    val endTimestamp: Long = 0L,        // 结束时间戳
    val success: Boolean = false,       // 是否成功
    val errorMessage: String = "",      // 错误信息
    val wakeUpDuration: Long = 0L,      // 唤醒耗时
    var avgFps: Int = 0,                // 平均帧率
    var avgBitrate: Int = 0             // 平均码率
) {
    /**
     * 获取测试总时长（毫秒）
     * 结束时间不晚于开始时间时返回 0
     */
    fun getDuration(): Long {
        // With start 1000 and end 4500 this returns 3500; equal timestamps return 0.
        return if (endTimestamp > startTimestamp) {
            endTimestamp - startTimestamp
        } else {
            0L
        }
    }

    /**
     * 获取测试总时长（毫秒），同 getDuration()
     */
    fun getDurationMs(): Long {
        return getDuration()
    }
}
