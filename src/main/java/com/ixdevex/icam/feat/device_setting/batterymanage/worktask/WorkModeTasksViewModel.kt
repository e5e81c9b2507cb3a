/*
 * Turns view intents from one device's work-mode task list into list state changes, navigation and
 * toast effects. The shown list is derived from workModeConfig, which holds the last config that
 * was saved or returned from the details screen. Deleting checked items or toggling a switch
 * changes the list first. It then saves a rebuilt config through the repository in a coroutine and
 * rolls the list back if that save fails.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.tg.data.bean.DeviceItem

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class WorkModeTasksViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val deviceWorkRepository: DeviceWorkRepository,
) : MviViewModel<WorkTasksViewIntent, WorkTasksUiState, WorkTasksUiEffect>(
    { WorkTasksUiState() }
) {

    companion object {
        /**
         * Adding is refused at this size, so with 5 tasks the bottom button shows a toast instead
         * of opening details.
         */
        private const val MAX_TASK_COUNT = 5
    }

    // Starting a new save cancels the job kept here.
    private var mUpdateBatteryWorkModeJob: Job? = null

    // A missing argument makes the non-null assertion throw while the view model is built.
    private val deviceItem: DeviceItem =
        savedStateHandle["arg_device_item"]!!
    // Replaced only after a successful save or a details result.
    private var workModeConfig: WorkModeConfig =
        savedStateHandle["arg_work_mode_config"]!!

    init {
        updateTaskListUiState(workModeConfig)
    }

    // previous is taken when the call starts, so by default it is the list before any change. On
    // success the config field is updated, edit mode ends and every check is cleared; on failure
    // previous is shown again and the message appears as a toast. isLoading is cleared after
    // either outcome.
    private fun updateTaskList(list: List<WorkTaskUiState>, previous: List<WorkTaskUiState> = state.taskList) {
        val config = workModeConfig.copy(taskList = list.toWorkTaskList())

        updateUiState { it.copy(isLoading = true) }

        mUpdateBatteryWorkModeJob?.cancel()
        mUpdateBatteryWorkModeJob = viewModelScope.launch {
            when (val result = deviceWorkRepository.setWorkModeConfig(deviceItem.uuid, config)) {
                is Result.Success -> {
                    workModeConfig = config
                    updateUiState {
                        it.copy(
                            isMaintained = false,
                            taskList = list
                        )
                    }
                    // Runs after the list is replaced, so the flags are reset on the saved items.
                    updateTaskListUiState { it.copy(isMaintained = false, isChecked = false) }
                }
                is Result.Failed -> {
                    updateUiState { it.copy(taskList = previous) }
                    sendUiEffect(WorkTasksUiEffect.Toast(result.msg))
                }
            }

            updateUiState { it.copy(isLoading = false) }
        }

    }

    // Rebuilds the whole list from the config's tasks.
    private fun updateTaskListUiState(config: WorkModeConfig) {
        updateUiState {
            it.copy(taskList = config.taskList.toWorkTaskUiStateList())
        }
    }

    // Replaces one item in place: for [A, B, C] and index 1 the list becomes [A, block(B), C]; an
    // index outside the list throws.
    private fun updateTaskUiState(index: Int, block: (WorkTaskUiState) -> WorkTaskUiState) {
        updateUiState {
            val list = ArrayList<WorkTaskUiState>().apply {
                addAll(it.taskList)
                val removedIndex = removeAt(index)
                val newTask = block(removedIndex)
                add(index, newTask)
            }

            it.copy(taskList = list)
        }
    }

    private fun updateTaskListUiState(block: (WorkTaskUiState) -> WorkTaskUiState) {
        updateUiState {
            val list = ArrayList<WorkTaskUiState>().apply {
                it.taskList.forEach {
                    val newTask = block(it)
                    add(newTask)
                }
            }

            it.copy(taskList = list)
        }
    }

    override fun onViewIntent(viewIntent: WorkTasksViewIntent) {
        when (viewIntent) {
            WorkTasksViewIntent.TitleRightButtonClick -> {
                // Read before any change, so select-all clears every check when all are checked
                // and otherwise checks them all.
                val isCheckedAll = state.taskList.isCheckedAll()
                if (state.isMaintained) {
                    updateTaskListUiState {
                        it.copy(isChecked = !isCheckedAll)
                    }
                } else {
                    if (state.taskList.isEmpty()) {
                        sendUiEffect(WorkTasksUiEffect.Toast(R.string.data_empty.getResStr()))
                    } else {
                        // 进入编辑模式
                        updateUiState { it.copy(isMaintained = true) }
                        updateTaskListUiState {
                            it.copy(isMaintained = true)
                        }
                    }
                }
            }
            WorkTasksViewIntent.TitleLeftButtonClick -> {
                if (state.isMaintained) {
                    // 退出编辑模式
                    updateUiState { it.copy(isMaintained = false) }
                    // Leaving edit mode drops every check, so the next entry starts with nothing
                    // selected.
                    updateTaskListUiState { it.copy(isMaintained = false, isChecked = false) }
                } else {
                    sendUiEffect(WorkTasksUiEffect.Finish(workModeConfig))
                }
            }
            is WorkTasksViewIntent.TaskItemClick -> {
                if (state.isMaintained) {
                    updateTaskUiState(viewIntent.position) {
                        it.copy(isChecked = !it.isChecked)
                    }
                } else {
                    sendUiEffect(
                        WorkTasksUiEffect.NavTaskDetails(
                            deviceItem,
                            workModeConfig,
                            viewIntent.position
                        )
                    )
                }
            }
            WorkTasksViewIntent.BottomButtonClick -> {
                if (state.isMaintained) {
                    // With three tasks and the second checked, [1, 3] is saved; a failure shows
                    // all three again, since previous defaults to the list before filtering.
                    val list = state.taskList.filter { !it.isChecked }
                    updateTaskList(list)
                } else {
                    if (state.taskList.size >= MAX_TASK_COUNT) {
                        sendUiEffect(WorkTasksUiEffect.Toast(R.string.max_time_action_over.getResStr()))
                    } else {
                        sendUiEffect(
                            WorkTasksUiEffect.NavTaskDetails(
                                deviceItem,
                                workModeConfig
                            )
                        )
                    }
                }
            }
            is WorkTasksViewIntent.TaskItemSwitchChanged -> {
                // A repeated value returns early, so no save starts; an index outside the list
                // throws here.
                if (state.taskList[viewIntent.position].isSwitched == viewIntent.isSwitched) {
                    return
                }

                val previous = state.taskList
                updateTaskUiState(viewIntent.position) {
                    it.copy(isSwitched = viewIntent.isSwitched)
                }

                // Relies on the update above already being in state, so the toggled switch is part
                // of the saved list. A failure puts the previous list back.
                updateTaskList(state.taskList, previous)
            }
            is WorkTasksViewIntent.DetailsResult -> {
                // The details screen's config replaces the local one with no save here, and the
                // list is rebuilt from it.
                workModeConfig = viewIntent.workModeConfig
                updateTaskListUiState(workModeConfig)
            }
            WorkTasksViewIntent.OnBackground -> {
                // Same result as the left button outside edit mode.
                sendUiEffect(WorkTasksUiEffect.Finish(workModeConfig))
            }
        }
    }

}
