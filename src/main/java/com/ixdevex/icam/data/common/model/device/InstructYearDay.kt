/*
 * Holds a date in the unsigned widths used by its four-byte form.
 */
package com.ixdevex.icam.data.common.model.device

data class InstructYearDay(
    val year: UShort,
    val month: UByte,
    val day: UByte
)
