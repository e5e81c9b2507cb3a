/*
 * Holds invite code details decoded with kotlinx.serialization, mapping the JSON's snake_case keys
 * onto Kotlin property names.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the JSON decode without error.
 */
@Serializable
data class InviteCodeDetail (
    @SerialName("created_at")
    val createdAt: String? = null,

    @SerialName("expired_at")
    val expiresAt: String? = null,

    @SerialName("device")
    val deviceName: List<String>? = null,

    @SerialName("nickname")
    val ownerNickName: String? = null,

    @SerialName("user_id")
    val ownerUserId: String? = null,
)
