/*
 * A serializable wrapper for Category entries; list falls back to empty when the input omits it.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.Serializable

@Serializable
data class Categories(
    val list: List<Category> = emptyList()
)
