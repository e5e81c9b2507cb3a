/*
 * Login response holding an access token and its lifetime in seconds, both optional.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRet(
  @SerialName("expires_in") val expiresInSeconds: Int? = null,
  @SerialName("access_token") val accessToken: String? = null,
)
