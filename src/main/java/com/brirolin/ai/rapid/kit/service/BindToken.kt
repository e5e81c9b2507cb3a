/*
 * Serializable token holder where the JSON field expires_in maps to expireIn, and absent fields
 * stay null.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BindToken(
    val token: String? = null,
    @SerialName("expires_in")
    val expireIn: Int? = null
)
