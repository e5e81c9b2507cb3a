/*
 * Carries the result of a token check; message and code may be null.
 */
package com.brirolin.ai.rapid.kit

data class VerifiedToken(
    val userId: Int,
    val issueAt: Int,
    val expiresIn: Int,
    val success: Boolean,
    val message: String?,
    val code: Int?
)
