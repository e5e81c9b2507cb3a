package com.ixdevex.icam.data.devicerecording.video.model

import com.ixdevex.icam.data.common.model.device.InstructYearDay
import com.ixdevex.icam.data.common.model.device.YearDay
import com.ixdevex.icam.data.common.model.device.toInstruct

fun InstructYearDay.toExternal() = YearDay(year.toInt(), month.toInt(), day.toInt())

fun List<InstructYearDay>.toExternalList() = map { it.toExternal() }

/**
 * Out-of-range values are truncated to their low bits; for example, month 256 becomes 0.
 */
fun YearDay.toInstruct() = InstructYearDay(year.toUShort(), month.toUByte(), day.toUByte())

// Maps through the shared device-model conversion rather than the one declared above
fun List<YearDay>.toInstructList() = map { it.toInstruct() }
