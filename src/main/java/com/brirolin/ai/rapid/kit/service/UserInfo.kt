/*
 * Maps JSON keys user_id, nickname and username onto id, nickName and account; missing keys decode
 * as null.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo (
    @SerialName("user_id")
    val id: String? = null,
    @SerialName("nickname")
    val nickName: String? = null,
    @SerialName("username")
    val account: String? = null,
)
