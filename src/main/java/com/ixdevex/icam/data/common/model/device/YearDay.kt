/*
 * Holds a calendar date as plain ints. toString pads it to yyyy-MM-dd using Locale.ROOT digits.
 */
package com.ixdevex.icam.data.common.model.device

import android.os.Parcelable
import java.util.Locale
import kotlinx.parcelize.Parcelize

@Parcelize
data class YearDay(
    val year: Int,
    val month: Int,
    val day: Int
) : Parcelable {
    override fun toString(): String {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day)
    }
}
