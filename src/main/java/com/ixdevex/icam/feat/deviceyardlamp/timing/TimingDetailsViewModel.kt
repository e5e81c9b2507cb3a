/*
 * Edits one lamp timing task and saves the device's whole task list. The OnInitialize intent
 * copies the device uuid, target index and task list into private fields. If the index points at
 * an existing entry, that task is taken out of the list into UI state for editing; otherwise the
 * state's default task is edited as a new one. Later intents change the task's type, time and
 * weekdays in state and show or hide the pickers. The right-click intent checks the task for
 * overlap, inserts it, sends the full list to the repository, and takes it out again if the
 * request fails.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.filterIsObject
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.limiter
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.core.widget.picker.WeekPickerItem
import com.ixdevex.icam.data.device_yardlamp.LampSettingRepository
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.ixdevex.icam.data.device_yardlamp.model.overlapIn
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.filterIsInstance
import javax.inject.Inject

@HiltViewModel
class TimingDetailsViewModel @Inject constructor(
    private val lampSettingRepository: LampSettingRepository,
) : MviViewModel<TimingDetailsViewIntent, TimingDetailsUiState, TimingDetailsUiEffect>(
    initialState = TimingDetailsUiState(),
) {

    private var uuid = ""
    private var tasks = mutableListOf<LampTimingTask>()
    /**
     * -1 means no existing task is being amended.
     */
    private var targetIndex = -1

    override fun onCollectViewIntent() {
        viewIntent.filterIsInstance<TimingDetailsViewIntent.OnInitialize>().launchIn(viewModelScope) { initialize ->
            uuid = initialize.uuid
            targetIndex = initialize.targetIndex
            tasks.clear()
            tasks.addAll(initialize.tasks)
            if (isAmend()) {
                setState {
                    // isAmend has just checked this index against the list, so removeAt stays in
                    // range. Removing the entry keeps the later overlap check from comparing the
                    // task with its own old copy.
                    copy(timingTask = tasks.removeAt(initialize.targetIndex))
                }
            }
            // Seeds the weekday picker's checked items from the task being edited.
            setupWeeksPickerData(state.timingTask)
        }

        viewIntent.filterIsInstance<TimingDetailsViewIntent.OnTimingType>().launchIn(viewModelScope) { type ->
            setState {
                copy(timingTask = timingTask.syncByLightUp(type.isUp))
            }
        }

        viewIntent.filterIsObject(TimingDetailsViewIntent.OnTimingTimeClick)
            .limiter()
            .launchIn(viewModelScope) {
                setState {
                    copy(showTimePicker = true)
                }
            }

        viewIntent.filterIsObject(TimingDetailsViewIntent.OnTimerPickerDismiss).launchIn(viewModelScope) {
            setState {
                copy(showTimePicker = false)
            }
        }

        viewIntent.filterIsInstance<TimingDetailsViewIntent.OnTimeSelected>().launchIn(viewModelScope) { confirm ->
            val value = "${confirm.hour}:${confirm.minute}"
            setState {
                copy(
                    timingTask = timingTask.copy(
                        formTime = timingTask.formTime.syncByFormatTime(value)
                    )
                )
            }
        }

        viewIntent.filterIsObject(TimingDetailsViewIntent.OnSelectWeekClick)
            .limiter()
            .launchIn(viewModelScope) {
                setState {
                    copy(showWeekPicker = true)
                }
            }

        viewIntent.filterIsObject(TimingDetailsViewIntent.OnWeekPickerDismiss).launchIn(viewModelScope) {
            setState {
                copy(showWeekPicker = false)
            }
        }

        viewIntent.filterIsInstance<TimingDetailsViewIntent.OnWeekSelected>().launchIn(viewModelScope) { confirm ->
            setState {
                copy(
                    weekList = confirm.items,
                    timingTask = timingTask.syncByWeeks(confirm.items.filter { it.isChecked }.map {
                        // Drops the first two characters of each checked picker label and passes
                        // the rest to syncByWeeks.
                        it.name.removeRange(0..1)
                    })
                )
            }
        }

        viewIntent.filterIsObject(TimingDetailsViewIntent.OnRightClick)
            .limiter()
            .launchIn(viewModelScope) {
                updateTimingTaskToDevice()
            }
    }

    private fun addTasks(task: LampTimingTask) {
        when (isAmend()) {
            // An amended task goes back to its old position, and a new task is appended.
            true -> tasks.add(targetIndex, task)
            false -> tasks.add(task)
        }
    }

    private fun checkLegality(task: LampTimingTask): Boolean {
        // overlapIn compares the task against the list, which at this point no longer holds the
        // amended entry.
        if (tasks.overlapIn(task)) {
            setEffect(TimingDetailsUiEffect.Toast(getResStr(R.string.timing_task_repetition)))
            return false
        }
        return true
    }

    private fun isAmend(): Boolean {
        // The list has already lost the amended entry, so this is checked against the shorter
        // list. For example, amending index 2 of 3 tasks leaves a size of 2, so this returns
        // false. The task is then appended at index 2, which is its old position.
        return targetIndex > -1 && targetIndex < tasks.size
    }

    private fun setupWeeksPickerData(task: LampTimingTask) {
        val weeks = listOf(
            getResStr(R.string.every_monday),
            getResStr(R.string.every_tuesday),
            getResStr(R.string.every_wednesday),
            getResStr(R.string.every_thursday),
            getResStr(R.string.every_friday),
            getResStr(R.string.every_saturday),
            getResStr(R.string.every_sunday),
        ).map { WeekPickerItem(it) }.toMutableList()

        if (task.getWeeks().isNotEmpty()) {
            task.getWeeks().forEach { c ->
                weeks.firstOrNull { it.name.contains(c) }?.run {
                    isChecked = true
                }
            }
        }

        setState {
            copy(weekList = weeks)
        }
    }

    private suspend fun updateTimingTaskToDevice() {
        if (!checkLegality(state.timingTask)) return
        // Records where the task will land, so a failed update can remove exactly that entry. For
        // example, a new task added to 3 tasks gets index 3.
        val addedIndex = if (isAmend()) targetIndex else tasks.size
        addTasks(state.timingTask)
        setState {
            copy(loading = true)
        }
        val resp = lampSettingRepository.updateTimingTasks(uuid, tasks)
        setState {
            copy(loading = false)
        }
        // Undoes the insert so that pressing again adds the task once, not twice.
        if (!resp.isSuccessful) tasks.removeAt(addedIndex)
        setEffect(if (resp.isSuccessful) TimingDetailsUiEffect.Finish else TimingDetailsUiEffect.Toast(resp.msg))
    }
}
