/*
 * Holds a tag's name, message, icon and extra data, all nullable with defaults.
 */
package com.ixdevex.icam.data.device_feed.model

data class Tag (
    val extra: Extra? = Extra(),
    val icon: String? = "",
    val msg: String? = "",
    val name: String? = "",
    val tag: String? = "",
)
