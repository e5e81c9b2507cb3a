/*
 * Holds one selectable option: a numeric code, a display label and a mutable selection flag.
 */
package com.brirolin.feature.video.call.chat.ui.dialog

data class Definition(var code: Int, var name: String, var selected: Boolean = false)
