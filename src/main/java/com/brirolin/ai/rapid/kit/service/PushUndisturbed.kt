package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 免打扰设置
 */
@Serializable
data class PushUndisturbed(

    /**
     * 免打扰时段开始时间
     */
    val start: String? = null,

    /**
     * 免打扰时段结束时间
     */
    val end: String? = null,

    /**
     * 免打扰
     * true: 开启
     * false: 关闭
     */
    @SerialName("status")
    val enable: Boolean? = null,
)
