/*
 * Holds a timezone and device time under JSON keys tz and time; missing keys decode as empty
 * strings.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Timezone(
    @SerialName("tz")
    val timezone: String = "",
    @SerialName("time")
    val deviceTime: String = ""
)
