/*
 * Raw format reply: an unsigned storage value and a one-byte result code.
 */
package com.ixdevex.icam.data.devicemanage.maintenance.model

data class InstructFormatSDDiskResult(
    val storage: UInt,
    val result: Byte
)
