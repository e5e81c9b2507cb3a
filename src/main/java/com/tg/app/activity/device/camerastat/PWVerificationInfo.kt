/*
 * Holds the send time, response time and result of a password-verification request; unset times
 * are -1.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PWVerificationInfo (
    val sendTime: Long = -1, // 发送时间（用于记录ui交互的发送请求的时间）
    val responseTime: Long = -1, // 接受响应数据回来的时间
    val result: String = "",
)
