/*
 * Parsed SD recording index: a day count and the days.
 */
package com.ixdevex.icam.data.devicerecording.video.model

import com.ixdevex.icam.data.common.model.device.InstructYearDay

data class InstructSDVideoRecorded(
    val size: Int,
    val days: List<InstructYearDay>
)
