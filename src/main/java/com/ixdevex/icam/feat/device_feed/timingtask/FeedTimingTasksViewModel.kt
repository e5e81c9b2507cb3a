/*
 * Runs the screen that lists one device's timed feeding tasks. It loads the tasks on creation,
 * turns task switches on or off, lets the user check and delete tasks in a maintenance mode, and
 * opens a details screen. The device item and feed config come from saved state, and tasks are
 * read and written through FeedRepository keyed by the device uuid. onViewIntent either changes
 * the UI state directly or calls updateTaskList. updateTaskList sends the whole list, cancels the
 * job of any earlier write first, and puts the earlier list back if the write fails.
 */
package com.ixdevex.icam.feat.device_feed.timingtask

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.util.RateLimiter
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.FeedRepository
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class FeedTimingTasksViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val feedRepository: FeedRepository,
) : MviViewModel<FeedTimingTasksViewIntent, FeedTimingTasksUiState, FeedTimingTasksUiEffect>({
    FeedTimingTasksUiState()
}) {

    // Holds the job of the latest write, so a newer call to updateTaskList can cancel it before
    // its result is applied.
    private var mUpdateTaskListJob: Job? = null

    // Both arguments are read with !!, so creating the view model throws if the screen was opened
    // without them.
    private val deviceItem: DeviceItem = savedStateHandle["arg_device_item"]!!
    private val feedConfig: FeedConfig = savedStateHandle["arg_feed_config"]!!

    init {
        fetchTaskList()
    }

    private fun fetchTaskList() {
        // isLoading is set before the launch so the loading state shows at once, and both branches
        // clear it. isFetched becomes true on failure too, marking only that the load has ended.
        setState(state.copy(isLoading = true))
        viewModelScope.launch {
            val uuid = deviceItem.uuid
            when (val result = feedRepository.getTimingTasks(uuid)) {
                is Result.Success -> {
                    val taskList = result.data.toTaskItemList()
                    // The fetched items pass through the display-format cache for this uuid before
                    // they are shown. Successful writes and detail results save into this same
                    // cache.
                    val newList = FeedTimingTaskDisplayFormatCache.apply(uuid, taskList)
                    setState(
                        state.copy(
                            isFetched = true,
                            tasks = newList.toMutableList(),
                            isLoading = false,
                        )
                    )
                }

                is Result.Failed -> {
                    sendUiEffect(FeedTimingTasksUiEffect.Toast(getResStr(R.string.read_set_fail)))
                    setState(state.copy(isFetched = true, isLoading = false))
                }
            }
        }
    }

    // previous defaults to the list shown at call time. A caller that has already put the new list
    // into state.tasks must pass the old list explicitly, or a failure would restore the new one.
    private fun updateTaskList(list: List<FeedTimingTaskItem>, previous: List<FeedTimingTaskItem> = state.tasks) {
        setState(state.copy(isLoading = true))
        mUpdateTaskListJob?.cancel()
        mUpdateTaskListJob = viewModelScope.launch {
            val uuid = deviceItem.uuid
            // The full list replaces the stored one, so a delete is a write of the list without
            // the removed items.
            when (val result = feedRepository.updateTimingTasks(uuid, list.toTaskList())) {
                is Result.Success -> {
                    FeedTimingTaskDisplayFormatCache.save(uuid, list)
                    setState(
                        state.copy(
                            isMaintained = false,
                            tasks = list.toMutableList(),
                            isLoading = false,
                        )
                    )
                    // After a successful write, every item's check flags are cleared along with
                    // maintenance mode, so no item keeps showing a checkbox.
                    updateTaskListUiState { copy(isCheckMode = false, isChecked = false) }
                }

                is Result.Failed -> {
                    // isMaintained is left as it was, so after a failed delete the user stays in
                    // maintenance mode with the earlier list and its checks back.
                    setState(state.copy(isLoading = false, tasks = previous))
                    sendUiEffect(FeedTimingTasksUiEffect.Toast(result.msg))
                }
            }
        }
    }

    private val rateLimiter = RateLimiter()

    // A second intent of the same kind within half a second, such as a double tap, is dropped.
    private fun rateLimit(viewIntent: FeedTimingTasksViewIntent, execute: () -> Unit) {
        rateLimiter.limit(viewIntent.javaClass.name, 500, execute)
    }

    private fun updateTaskListUiState(transform: FeedTimingTaskItem.() -> FeedTimingTaskItem) {
        val currentState = state
        val copiedList = state.tasks.map(transform)
        setState(currentState.copy(tasks = copiedList.toMutableList()))
    }

    // The item keeps its position in the list. A position outside the list makes removeAt throw
    // IndexOutOfBoundsException.
    private fun updateTaskUiState(position: Int, transform: FeedTimingTaskItem.() -> FeedTimingTaskItem) {
        val currentState = state
        val tasks = state.tasks.toMutableList()
        val temp = tasks.removeAt(position).transform()
        tasks.add(position, temp)
        setState(currentState.copy(tasks = tasks))
    }

    override fun onViewIntent(viewIntent: FeedTimingTasksViewIntent) {
        when (viewIntent) {
            is FeedTimingTasksViewIntent.TaskItemClick -> {
                // In maintenance mode a tap only toggles that item's check and is not rate
                // limited. Otherwise the tap opens the details of the tapped item.
                if (state.isMaintained) {
                    updateTaskUiState(viewIntent.position) { copy(isChecked = !isChecked) }
                } else {
                    rateLimit(viewIntent) {
                        sendUiEffect(
                            FeedTimingTasksUiEffect.NavTaskDetails(
                                deviceItem,
                                feedConfig,
                                state.tasks,
                                viewIntent.position,
                            )
                        )
                    }
                }
            }

            FeedTimingTasksViewIntent.BottomButtonClick -> {
                rateLimit(viewIntent) {
                    if (state.isMaintained) {
                        // For example, with tasks A, B and C and only B checked, the list [A, C]
                        // is written.
                        updateTaskList(state.tasks.filter { !it.isChecked })
                    } else {
                        sendUiEffect(
                            if (state.tasks.size >= feedConfig.maxTimingTask) {
                                FeedTimingTasksUiEffect.Toast(getResStr(R.string.max_time_action_over))
                            } else {
                                FeedTimingTasksUiEffect.NavTaskDetails(deviceItem, feedConfig, state.tasks)
                            }
                        )
                    }
                }
            }

            FeedTimingTasksViewIntent.TitleLeftButtonClick -> {
                if (state.isMaintained) {
                    setState(state.copy(isMaintained = false))
                    updateTaskListUiState { copy(isCheckMode = false, isChecked = false) }
                } else {
                    sendUiEffect(FeedTimingTasksUiEffect.Finish)
                }
            }

            FeedTimingTasksViewIntent.TitleRightButtonClick -> {
                if (state.isMaintained) {
                    // state.tasks is not replaced until the map finishes, so the condition gives
                    // every item the same isChecked value.
                    updateTaskListUiState { copy(isChecked = !state.tasks.isCheckedAll()) }
                } else {
                    // Maintenance mode is not entered for an empty list. A toast is shown instead.
                    if (state.tasks.isEmpty()) {
                        sendUiEffect(FeedTimingTasksUiEffect.Toast(getResStr(R.string.data_empty)))
                    } else {
                        setState(state.copy(isMaintained = true))
                        updateTaskListUiState { copy(isCheckMode = true) }
                    }
                }
            }

            is FeedTimingTasksViewIntent.DetailsResult -> {
                val uuid = deviceItem.uuid
                // The list returned from details is cached and shown without a repository write
                // here.
                FeedTimingTaskDisplayFormatCache.save(uuid, viewIntent.newList)
                setState(state.copy(tasks = viewIntent.newList.toMutableList()))
            }

            is FeedTimingTasksViewIntent.TaskItemSwitchChanged -> {
                // A change equal to the current value is ignored, so no write is sent.
                if (state.tasks[viewIntent.position].isSwitched == viewIntent.isSwitched) return
                // The local list must be changed first: updateTaskList then reads state.tasks and
                // sends the new switch value. A failure puts the previous list back.
                val previous = state.tasks
                updateTaskUiState(viewIntent.position) { copy(isSwitched = viewIntent.isSwitched) }
                updateTaskList(state.tasks, previous)
            }
        }
    }
}
