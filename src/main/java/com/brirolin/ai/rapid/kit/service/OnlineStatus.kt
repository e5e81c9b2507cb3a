/*
 * Serializable online flag with up and down times from snake_case keys; absent keys default to
 * false and zero.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnlineStatus(
    @SerialName("is_online")
    val isOnline: Boolean = false,
    @SerialName("up_at")
    val onlineAt: Int = 0,
    @SerialName("down_at")
    val offlineAt: Int = 0,
)
