/*
 * Edits a single scheduled work task (a start time, an end time and its repeat days) inside a
 * device's work-mode configuration and saves the whole configuration back through
 * DeviceWorkRepository. Construction reads the device, the config and an optional task index from
 * SavedStateHandle; when there is no index, a new task is appended and becomes the one being
 * edited. View intents update the UI state for the time picker and day toggles. The save intent
 * checks that days are chosen, that the range runs forward and that it overlaps no other task,
 * then launches the repository call and reports either a Toast or a Finish effect.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.model.device.Time
import com.ixdevex.icam.data.common.model.device.TimeRange
import com.ixdevex.icam.data.common.model.device.toByteMask
import com.ixdevex.icam.data.common.model.device.toDayOfWeekList
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.ixdevex.icam.data.deviceconfig.work.model.WorkTask
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.DayOfWeekUiState
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.toDayOfWeekList
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.toDayOfWeekUiStateList
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.experimental.and
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class WorkTaskDetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val deviceWorkRepository: DeviceWorkRepository
): MviViewModel<WorkTaskDetailsViewIntent, WorkTaskDetailsUiState, WorkTaskDetailsUiEffect>(
    initialState = { WorkTaskDetailsUiState() }
) {

    // Required navigation argument; the non-null assertion throws during construction if it is
    // missing.
    private val deviceItem: DeviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!

    // A var because init may replace it with a copy that has an extra task appended.
    private var workModeConfig: WorkModeConfig =
        savedStateHandle.get<WorkModeConfig>("arg_work_mode_config")!!

    // Index of the task being edited; null from navigation means a new task, and init sets it so
    // it is non-null afterwards.
    private var updatePosition: Int? = savedStateHandle.get<Int>("arg_update_position")

    // Holds the current save so that a later save can cancel an earlier one still in flight.
    private var mUpdateBatteryWorkModeJob: Job? = null

    init {
        // Example: with three existing tasks, updatePosition becomes 3 and the list grows to four,
        // so every later step can address the task by index alone.
        if (updatePosition == null) {
            updatePosition = workModeConfig.taskList.size
            workModeConfig = workModeConfig.copy(taskList = workModeConfig.taskList.toMutableList().apply {
                add(
                    // 127: all seven day bits set
                    WorkTask(
                        TimeRange.ZERO, 127.toByte().toDayOfWeekList(), true)
                )
            })
        }
        // Seeds the editable UI state from the task at updatePosition, whether it already existed
        // or was just appended.
        val workTask = workModeConfig.taskList[updatePosition!!]
        state = state.copy(
            fromTime = workTask.timeRange.from,
            toTime = workTask.timeRange.to,
            dayOfWeekOptionList = workTask.repeat.toDayOfWeekUiStateList()
        )
    }


    // Requires the end to be strictly after the start: 08:30 to 09:00 passes, while 08:30 to 08:30
    // and 09:00 to 08:30 both fail.
    private fun checkTimeRangeReasonable(from: Time, to: Time): Boolean {
        return if (to.hour < from.hour) {
            false
        } else if (to.hour > from.hour) {
            true
        } else to.minute > from.minute
    }

    // Returns true when any other task shares both time and at least one repeat day with the
    // proposed range.
    private fun existOverlapTask(dayOfWeekUiStateList: List<DayOfWeekUiState>, from: Time, to: Time): Boolean {

        val newDaysMask = dayOfWeekUiStateList.toDayOfWeekList().toByteMask()
        workModeConfig.taskList.forEachIndexed { index, task ->
            updatePosition?.let {
                if (index == it) {
                    return@forEachIndexed
                }
            }

            // This tests whether the new range intersects an existing range. The
            // bounds are inclusive, so a range that merely touches another at an endpoint counts
            // as an overlap.
            val fromIsInside = if (task.timeRange.from.millisecond <= from.millisecond && from.millisecond <= task.timeRange.to.millisecond) {
                true
            } else {
                task.timeRange.from.millisecond <= to.millisecond && from.millisecond <= task.timeRange.to.millisecond
            }

            if (fromIsInside) {
                val taskDaysMask = task.repeat.toByteMask()
                // A mask that is zero or negative on either side counts as a conflict without any
                // bitwise comparison.
                if (taskDaysMask <= 0 || newDaysMask <= 0) {
                    return true
                }
                // Example: a Monday-only task and a Monday-plus-Wednesday proposal share a bit, so
                // the AND is non-zero and they conflict.
                if ((taskDaysMask and newDaysMask) > 0) {
                    return true
                }
            }
        }
        return false
    }

    // True when at least one day toggle is checked.
    private fun repeatExisting(): Boolean {
        state.dayOfWeekOptionList.forEach { dayOfWeekUiState ->
            if (dayOfWeekUiState.isChecked) {
                return true
            }
        }
        return false
    }

    // Replaces one day's state in place: the element is removed, transformed by the reducer, then
    // inserted back at the same index, so the list order is kept.
    private fun updateDayOfWeekUiState(position: Int, stateReducer: (DayOfWeekUiState) -> DayOfWeekUiState) {
        val state = state
        this.state = state.copy(
            dayOfWeekOptionList = this.state.dayOfWeekOptionList.toMutableList().apply {
                add(position, stateReducer(removeAt(position)))
            }
        )
    }

    private fun updateWorkModeConfig(config: WorkModeConfig) {
        updateState {
            copy(isLoading = true)
        }
        // Cancelling first means only the latest save can set isLoading back to false or emit an
        // effect.
        mUpdateBatteryWorkModeJob?.cancel()
        mUpdateBatteryWorkModeJob = viewModelScope
            .launch {
                val result = deviceWorkRepository.setWorkModeConfig(deviceItem.uuid, config)
                updateState { copy(isLoading = false) }
                when (result) {
                    is Result.Failed -> {
                        sendUiEffect(WorkTaskDetailsUiEffect.Toast(result.msg))
                    }

                    is Result.Success -> {
                        // The saved config travels in the Finish effect; the workModeConfig field
                        // itself is left unchanged.
                        sendUiEffect(WorkTaskDetailsUiEffect.Finish(config))
                    }
                }
            }
    }

    override fun onViewIntent(viewIntent: WorkTaskDetailsViewIntent) {
        when (viewIntent) {
            WorkTaskDetailsViewIntent.FromTimeClick -> {
                updateState {
                    copy(timePickerTarget = TimePickerTarget.FROM_TIME, timePickerShowing = true)
                }
            }

            is WorkTaskDetailsViewIntent.TimePickerConfirm -> {
                val timePickerTarget = state.timePickerTarget
                // Any target other than FROM_TIME writes toTime, and copy keeps the fields of Time
                // other than hour and minute.
                if (timePickerTarget == TimePickerTarget.FROM_TIME) {
                    val fromTime = state.fromTime.copy(
                        hour = viewIntent.hour.toInt(),
                        minute = viewIntent.minute.toInt()
                    )

                    updateState {
                        copy(fromTime = fromTime, timePickerShowing = false)
                    }
                } else {
                    val toTime = state.toTime.copy(
                        hour = viewIntent.hour.toInt(),
                        minute = viewIntent.minute.toInt()
                    )

                    updateState {
                        copy(toTime = toTime, timePickerShowing = false)
                    }
                }
            }

            WorkTaskDetailsViewIntent.TimePickerDisappear -> {
                updateState { copy(timePickerShowing = false) }
            }

            WorkTaskDetailsViewIntent.ToTimeClick -> {
                updateState {
                    copy(timePickerTarget = TimePickerTarget.TO_TIME, timePickerShowing = true)
                }
            }

            WorkTaskDetailsViewIntent.TitleRightButtonClick -> {
                // Checks run in a fixed order (days, then range direction, then overlap); the
                // first failure shows a Toast and stops the save.
                if (!repeatExisting()) {
                    sendUiEffect(WorkTaskDetailsUiEffect.Toast(getResStr(R.string.days_week_repeat_check)))
                    return
                }

                if (!checkTimeRangeReasonable(state.fromTime, state.toTime)) {
                    sendUiEffect(WorkTaskDetailsUiEffect.Toast(getResStr(R.string.work_mode_plan_time_range_anomaly)))
                    return
                }

                if (existOverlapTask(state.dayOfWeekOptionList, state.fromTime, state.toTime)) {
                    sendUiEffect(WorkTaskDetailsUiEffect.Toast(getResStr(R.string.timing_task_repetition)))
                    return
                }
                workModeConfig.also { workModeConfig ->
                    updateWorkModeConfig(
                        workModeConfig.copy(
                            taskList = workModeConfig.taskList
                                .toMutableList()
                                .apply {
                                    // Swaps the task at updatePosition for a copy carrying the new
                                    // range and repeat days, keeping its other fields and its
                                    // position in the list.
                                    val workTask = removeAt(updatePosition!!)
                                    add(updatePosition!!, workTask.copy(
                                        timeRange = TimeRange(state.fromTime, state.toTime),
                                        repeat = state.dayOfWeekOptionList.toDayOfWeekList()
                                    ))
                                }
                        )
                    )
                }

            }

            is WorkTaskDetailsViewIntent.DayOfWeekClick -> {
                // Toggles the checked flag of the tapped day.
                updateDayOfWeekUiState(viewIntent.position) { uiState ->
                    uiState.copy(isChecked = !uiState.isChecked)
                }
            }
        }
    }
}
