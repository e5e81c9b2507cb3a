/*
 * Holds the outcome of a disk format; a result code of zero means success.
 */
package com.ixdevex.icam.data.devicemanage.maintenance.model

data class FormatSDDiskResult(
    val storage: Long,
    val result: Int
) {
    val isSuccessful: Boolean = result == 0
}
