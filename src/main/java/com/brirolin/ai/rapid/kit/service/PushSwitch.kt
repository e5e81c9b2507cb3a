/*
 * Carries one push category's on/off switch through kotlinx serialization; every field defaults to
 * null, so absent JSON keys decode without error.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps each property to its JSON key, so enable reads and writes the status key.
 */
@Serializable
data class PushSwitch(
    /**
     * 推送类别标签
     */
    @SerialName("tag")
    val categoryLabel: String? = null,

    /**
     * 推送类别名称
     */
    @SerialName("name")
    val categoryName: String? = null,

    /**
     * 推送开关状态
     * false: 关闭推送
     * true: 打开推送
     */
    @SerialName("status")
    val enable: Boolean? = null
)
