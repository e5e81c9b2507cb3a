/*
 * Models push-notification settings decoded with kotlinx.serialization, where the JSON keys
 * global_status and item map to renamed fields.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload missing any key still decodes.
 */
@Serializable
data class RemotePushConfigure(
    /**
     * 总开关
     */
    @SerialName("global_status")
    val enable: Boolean? = null,
    /**
     * 消息合并
     */
    val interval: Int? = null,
    /**
     * 免打扰
     */
    val undisturbed: PushUndisturbed? = null,
    /**
     * 子开关
     */
    @SerialName("item")
    val switcher: List<PushSwitch>? = null
)
