/*
 * Displayed state of one recording type row: checked flag, title and description.
 */
package com.ixdevex.icam.feat.devicerecording.setting

data class VideoRecordTypeItem(
    val isSelected: Boolean,
    val title: String,
    val description: String
)
