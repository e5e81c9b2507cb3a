/*
 * One page of Primary items, read from the items key, plus a total; absent fields default to empty
 * or zero.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrimaryByPage(
    @SerialName("items")
    val list: List<Primary> = listOf(),
    val total: Int = 0,
)
