/*
 * Holds one scheduled work window: a time range, the weekdays it repeats on, and whether it is
 * enabled.
 */
package com.ixdevex.icam.data.deviceconfig.work.model

import android.os.Parcelable
import com.ixdevex.icam.data.common.model.device.TimeRange
import java.time.DayOfWeek
import kotlinx.parcelize.Parcelize

@Parcelize
data class WorkTask(
    val timeRange: TimeRange,
    val repeat: List<DayOfWeek>,
    val enabled: Boolean,
) : Parcelable
