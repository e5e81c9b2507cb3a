/*
 * Defines the closed set of user and lifecycle events the work-tasks screen can send. Events with
 * no arguments are singleton objects, and events that need data are data classes carrying a list
 * position or a payload.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig

sealed class WorkTasksViewIntent {

    object TitleRightButtonClick : WorkTasksViewIntent()

    object BottomButtonClick : WorkTasksViewIntent()

    object OnBackground : WorkTasksViewIntent()

    data class TaskItemClick(
        val position: Int
    ) : WorkTasksViewIntent()

    data class TaskItemSwitchChanged(
        val position: Int,
        val isSwitched: Boolean
    ) : WorkTasksViewIntent()

    /**
     * Carries a WorkModeConfig, the same type that the details screen's Finish effect holds.
     */
    data class DetailsResult(
        val workModeConfig: WorkModeConfig
    ) : WorkTasksViewIntent()

    object TitleLeftButtonClick : WorkTasksViewIntent()
}
