/*
 * Holds the state for editing one timed feeding task, or adding one. It reads the device, the feed
 * config, the task list and an optional position from saved state, then picks or appends the task
 * being edited and copies its fields into UI state. Pickers and day toggles change only that UI
 * state. The title button writes the state back into the task and checks for overlaps. It then
 * sends the whole list to the repository and either finishes with the new list or shows a toast.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.FeedRepository
import com.ixdevex.icam.data.device_feed.model.DateItem
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem
import com.ixdevex.icam.feat.device_feed.timingtask.toTaskList
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class FeedTimingTaskDetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val feedRepository: FeedRepository,
) : MviViewModel<
        FeedTimingTaskDetailsViewIntent,
        FeedTimingTaskDetailsUiState,
        FeedTimingTaskDetailsUiEffect>(initialState = {
    FeedTimingTaskDetailsUiState()
}) {

    // Each `!!` argument must be present, or building the ViewModel throws.
    val deviceItem: DeviceItem =
        savedStateHandle.get<DeviceItem>("arg_device_item")!!
    private val feedConfig: FeedConfig =
        savedStateHandle.get<FeedConfig>("arg_feed_config")!!
    private val taskList =
        savedStateHandle.get<List<FeedTimingTaskItem>>("arg_timing_task_list")!!.toMutableList()
    // When null or out of range, the screen adds a new task instead of editing one.
    private val updatePosition =
        savedStateHandle.get<Int>("arg_update_position")
    // Always refers to the list element being edited, so the identity checks below can find it.
    private var updateTask: FeedTimingTaskItem

    init {

        // Example: with 3 tasks and position 5, a default task is appended at index 3.
        val task = if (updatePosition != null && updatePosition in taskList.indices) {
            taskList[updatePosition]
        } else {
            FeedTimingTaskItem(
                time = "00:00:00",
                use24Hour = true,
                isSwitched = true,
            ).also {
                // The new task is appended so that the save step can find its index and the
                // overlap check can skip it.
                taskList += it
            }
        }
        updateTask = task

        // The state is seeded from the chosen task, and the amount limit comes from the feed
        // config.
        setState {
            copy(
                time = updateTask.time,
                use24Hour = updateTask.use24Hour,
                amount = updateTask.amount,
                maxFeedAmount = feedConfig.maxFeedAmount,

                repeatList = updateTask.repeatList,
            )
        }
    }

    // Two tasks at the same time overlap unless both repeat on some days and share none of them.
    private fun existOverlapTask(): Boolean {
        for (item in taskList) {
            // Identity comparison skips the edited task itself, even if another task is equal to
            // it.
            if (item !== updateTask && item.time == updateTask.time) {
                val i = item.repeatFlag
                val j = updateTask.repeatFlag
                if (i == 0 || j == 0) {
                    return true
                } else if ((i and j) > 0) {
                    // Example: repeat flags 0b0011 and 0b0100 share no bit, so the loop moves on;
                    // 0b0011 and 0b0010 overlap.
                    return true
                }
            }
        }
        return false
    }

    private fun updateDateList(
        position: Int,
        transform: (DateItem) -> DateItem,
    ) {
        setState {
            // A fresh list is built so that the state holds a new object. The item at the position
            // is removed, transformed and put back at the same index.
            copy(repeatList = ArrayList<DateItem>().apply {
                addAll(state.repeatList)
                add(position, transform(removeAt(position)))
            })
        }
    }

    private var mUpdateTaskListJob: Job? = null
    private fun updateTaskList(newList: List<FeedTimingTaskItem>) {
        // This check reads `updateTask`, so the caller must store the edited copy first.
        if (existOverlapTask()) {
            sendUiEffect(FeedTimingTaskDetailsUiEffect.Toast(getResStr(R.string.timing_task_repetition)))
            return
        }

        setState { copy(isLoading = true) }

        // Any earlier save still running is cancelled, so only the latest result reaches the UI.
        mUpdateTaskListJob?.cancel()
        mUpdateTaskListJob = viewModelScope.launch {
            val result = feedRepository.updateTimingTasks(
                deviceItem.uuid, newList.toTaskList()
            )
            // Loading is cleared before the effect, in both outcomes.
            setState { copy(isLoading = false) }
            when (result) {
                is Result.Success ->
                    sendUiEffect(FeedTimingTaskDetailsUiEffect.Finish(newList))

                is Result.Failed ->
                    sendUiEffect(FeedTimingTaskDetailsUiEffect.Toast(result.msg))
            }
        }
    }

    override fun onViewIntent(viewIntent: FeedTimingTaskDetailsViewIntent) {
        when (viewIntent) {
            FeedTimingTaskDetailsViewIntent.TimeClick -> {
                setState { copy(isTimePickerShowing = true) }
            }

            is FeedTimingTaskDetailsViewIntent.TimePickerConfirm -> {
                setState {
                    copy(
                        time = "${viewIntent.hour}:${viewIntent.minute}:00",
                        use24Hour = viewIntent.use24Hour,
                        isTimePickerShowing = false,
                    )
                }
            }

            FeedTimingTaskDetailsViewIntent.TimePickerDisappear -> {
                setState { copy(isTimePickerShowing = false) }
            }

            FeedTimingTaskDetailsViewIntent.FeedAmountClick -> {
                setState { copy(isFeedAmountPickerShowing = true) }
            }

            is FeedTimingTaskDetailsViewIntent.FeedAmountPickerAffirm -> {
                setState {
                    copy(amount = viewIntent.amount, isFeedAmountPickerShowing = false)
                }
            }

            FeedTimingTaskDetailsViewIntent.FeedAmountPickerDisappear -> {
                setState { copy(isFeedAmountPickerShowing = false) }
            }

            is FeedTimingTaskDetailsViewIntent.DateItemClick -> {
                updateDateList(viewIntent.position) {
                    it.copy(isRepeat = !it.isRepeat)
                }
            }

            FeedTimingTaskDetailsViewIntent.TitleRightButtonClick -> {
                // `updateTask` is always in the list, because the init block either picked it from
                // the list or appended it.
                val index = taskList.indexOf(updateTask)
                val task = taskList.removeAt(index).copy(
                    time = state.time,
                    use24Hour = state.use24Hour,
                    amount = state.amount,
                    repeatList = state.repeatList
                )
                // The copy replaces `updateTask` before the save, so the overlap check compares
                // the new time and repeat days and matches the new element by identity.
                updateTask = task
                taskList.add(index, task)
                updateTaskList(taskList)
            }
        }
    }
}
