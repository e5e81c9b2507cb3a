package com.brirolin.core.auto.test

/**
 * 测试结果汇总
 */
data class PushTestResult(
    val deviceId: String,
    val overallSuccess: Boolean,
    val testRecords: List<PushTestRecord>
)
