/*
 * Holds the task list screen's loading and maintained flags plus the UI state of each task.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

data class WorkTasksUiState(
    val isMaintained: Boolean = false,
    val taskList: List<WorkTaskUiState> = mutableListOf(),
    val isLoading : Boolean = false,
)
