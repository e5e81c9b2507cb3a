/*
 * Value object for one message tag, its display name and its selected, all-tag and locked flags.
 */
package com.ixdevex.icam.feat.device.model

data class MessageTagState(
    val tag: String,
    val tagName: String,
    val isSelected: Boolean = false,
    val isAllTag: Boolean = false,
    val isLocked: Boolean = false,
)
