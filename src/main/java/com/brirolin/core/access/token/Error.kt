package com.brirolin.core.access.token

/**
 * Access error
 */
data class Error(
    /**
     * error code
     */
    val code: Int = 0,
    /**
     * error message
     */
    val message: String = ""
)
