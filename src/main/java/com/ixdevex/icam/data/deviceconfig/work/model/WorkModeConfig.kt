/*
 * Parcelable app-side form of the work-mode config, with the mode held as an enum.
 */
package com.ixdevex.icam.data.deviceconfig.work.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WorkModeConfig(
    val mode: WorkMode,
    val recordDuration: Int,
    val taskList: List<WorkTask>
) : Parcelable
