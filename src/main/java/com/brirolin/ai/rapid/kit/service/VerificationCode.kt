/*
 * Maps the JSON keys expires_in, robot_check and account_exist with kotlinx.serialization; each
 * field defaults to null, so missing keys still decode.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerificationCode(
    @SerialName("expires_in")
    val expiresInSeconds: Int? = null,
    @SerialName("robot_check")
    val requireRobotCheck: Boolean? = null,
    @SerialName("account_exist")
    val accountExist: Boolean? = null
)
