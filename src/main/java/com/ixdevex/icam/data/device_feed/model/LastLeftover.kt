/*
 * Holds the latest leftover record; each field is nullable with a default, so it can be built with
 * no arguments.
 */
package com.ixdevex.icam.data.device_feed.model

data class LastLeftover(
    val can_play: Boolean? = false,
    val id: String? = "",
    val image: String? = "",
    val ossid: String? = "",
    val ossid_video: String? = "",
    val tag: Tag? = Tag(),
    val thumbnail: String? = "",
    val time: Int? = 0
)
