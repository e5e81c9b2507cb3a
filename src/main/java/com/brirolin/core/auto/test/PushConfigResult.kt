package com.brirolin.core.auto.test

/**
 * Result of a push configuration verification step.
 */
data class PushConfigResult(
    val success: Boolean,
    val errorMessage: String,
    val details: String
)
