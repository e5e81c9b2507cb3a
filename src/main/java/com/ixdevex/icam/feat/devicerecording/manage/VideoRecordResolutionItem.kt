/*
 * One resolution row, pairing its display name with the resolution value and its checked flag.
 */
package com.ixdevex.icam.feat.devicerecording.manage

import com.ixdevex.icam.data.devicerecording.config.model.VideoRecordResolution

data class VideoRecordResolutionItem(
    val name: String,
    val resolution: VideoRecordResolution,
    val isChecked: Boolean
)
