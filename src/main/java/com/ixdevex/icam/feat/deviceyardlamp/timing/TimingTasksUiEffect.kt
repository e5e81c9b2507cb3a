package com.ixdevex.icam.feat.deviceyardlamp.timing

import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask

sealed interface TimingTasksUiEffect {
    data class Toast(val msg: String) : TimingTasksUiEffect
    object Finish : TimingTasksUiEffect

    /** Opens a task's details; [targetIndex] -1 adds a new task. */
    data class NavTimingDetail(
        val uuid: String,
        val tasks: List<LampTimingTask>,
        val targetIndex: Int
    ) : TimingTasksUiEffect
}
