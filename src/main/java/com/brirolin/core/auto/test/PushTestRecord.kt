package com.brirolin.core.auto.test

/**
 * Result of a single test case execution
 */
data class PushTestRecord(
    val testIndex: Int,
    val testName: String,
    val success: Boolean = false,
    val errorMessage: String = "",
    val details: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
