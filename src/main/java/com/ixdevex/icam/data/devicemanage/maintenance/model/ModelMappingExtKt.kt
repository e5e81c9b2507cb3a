/*
 * Widens the raw reply: UInt keeps its unsigned value, but a byte code above 127 becomes negative.
 */
package com.ixdevex.icam.data.devicemanage.maintenance.model

internal fun InstructFormatSDDiskResult.toExternal(): FormatSDDiskResult = FormatSDDiskResult(
    storage = storage.toLong(),
    result = result.toInt()
)
