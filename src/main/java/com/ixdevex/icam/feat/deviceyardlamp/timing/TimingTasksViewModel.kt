/*
 * Drives a screen that lists a lamp's timing tasks and has a normal mode and a delete mode. Each
 * kind of view intent is collected in its own flow inside onCollectViewIntent, and each one reads
 * the immutable state, replaces it with a copy and emits one-off effects such as toasts,
 * navigation or finish. OnResume loads the tasks and stores the uuid in a field. Later saves and
 * navigation reuse that uuid, so they depend on an OnResume having arrived first. Switch toggles
 * and deletions send the whole task list back through the repository.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.filterIsObject
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.limiter
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.device_yardlamp.LampSettingRepository
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class TimingTasksViewModel @Inject constructor(
    private val lampSettingRepository: LampSettingRepository,
) : MviViewModel<TimingTasksViewIntent, TimingTasksUiState, TimingTasksUiEffect>(
    initialState = TimingTasksUiState()
) {
    /**
     * Stays empty until the first OnResume that arrives outside delete mode; updateTimingTasks and
     * NavTimingDetail send whatever value it holds.
     */
    private var uuid = ""

    /**
     * Sets the title-bar icons, the right label and the bottom button background for the chosen
     * mode, and copies the mode flag onto every task so each row knows how to render.
     */
    private fun switchMode(isDeleteMode: Boolean) {
        val leftIcon = if (isDeleteMode) {
            R.drawable.ic_brirolin_global_icon_close_lockbell
        } else {
            com.ixdevex.icam.core.base.R.drawable.ic_back_arrow
        }

        val rightIcon = if (isDeleteMode) {
            if (state.isAllChecked) R.drawable.ic_brirolin_global_icon_radio_btn_yes else R.drawable.ic_brirolin_global_common_unselected
        } else {
            R.drawable.ic_brirolin_global_icon_delete
        }

        val rightText = if (isDeleteMode) R.string.message_delete_selected else R.string.add
        // Leaving delete mode forces isBeChecked to true, while entering delete mode keeps the
        // current selection flag.
        val beChecked = if (isDeleteMode) state.isBeChecked else true
        val bottomBtnBg = if (isDeleteMode) R.drawable.global_rounded_btn_red_background else R.drawable.global_rounded_btn_background

        state = state.copy(
            isDeleteMode = isDeleteMode,
            leftIcon = leftIcon,
            rightIcon = rightIcon,
            rightText = rightText,
            isBeChecked = beChecked,
            bottomBtnBackground = bottomBtnBg,
            timingTasks = state.timingTasks.map { it.copy(isDeleteMode = isDeleteMode) }
        )
    }

    /**
     * Checks or unchecks every task at once and keeps the right icon matched to the new value.
     */
    private fun updateTasksCheckState(isAllChecked: Boolean) {
        state = state.copy(
            rightIcon = if (isAllChecked) R.drawable.ic_brirolin_global_icon_radio_btn_yes else R.drawable.ic_brirolin_global_common_unselected,
            isBeChecked = isAllChecked,
            timingTasks = state.timingTasks.map { it.copy(isChecked = isAllChecked) }
        )
    }

    /**
     * Returns the success flag and leaves state untouched. On failure it only shows the repository
     * message as a toast, so each caller decides whether to roll back.
     */
    private suspend fun updateTimingTasks(list: List<LampTimingTask>): Boolean {
        val res = lampSettingRepository.updateTimingTasks(uuid, list)
        if (!res.isSuccessful) setEffect(TimingTasksUiEffect.Toast(res.msg))
        return res.isSuccessful
    }

    override fun onCollectViewIntent() {
        // Skips reloads while in delete mode, so resuming the screen cannot replace a list that is
        // partly selected.
        viewIntent.filterIsInstance<TimingTasksViewIntent.OnResume>().filter { !state.isDeleteMode }
            .onEach { uuid = it.uuid }
            .map {
                state = state.copy(isRequesting = true)
                lampSettingRepository.getTimingTasks(it.uuid, 1, 0)
            }.launchIn(viewModelScope) {
                state = state.copy(isLoading = true, isRequesting = false)
                // On failure the previously loaded list stays in state.
                if (it.isSuccessful) {
                    state = state.copy(timingTasks = it.data)
                } else {
                    setEffect(TimingTasksUiEffect.Toast(it.msg))
                }
            }

        viewIntent.filterIsObject(TimingTasksViewIntent.OnTitleBarLeftClick).limiter()
            .launchIn(viewModelScope) {
                // The back arrow first leaves delete mode; only outside delete mode does it close
                // the screen.
                if (state.isDeleteMode) {
                    switchMode(false)
                } else {
                    setEffect(TimingTasksUiEffect.Finish)
                }
            }

        viewIntent.filterIsObject(TimingTasksViewIntent.OnTitleBarRightClick).limiter()
            .launchIn(viewModelScope) {
                if (state.isDeleteMode) {
                    updateTasksCheckState(!state.isAllChecked)
                } else {
                    // Delete mode cannot be entered with no tasks, so the user gets a toast
                    // instead.
                    if (state.timingTasks.isEmpty()) {
                        setEffect(TimingTasksUiEffect.Toast(getResStr(R.string.data_empty)))
                        return@launchIn
                    }
                    switchMode(true)
                }
            }

        viewIntent.filterIsInstance<TimingTasksViewIntent.OnItemClick>().limiter()
            .launchIn(viewModelScope) {
                if (state.isDeleteMode) {
                    // Flips only the tapped row. For example, with 3 tasks and 2 checked, the
                    // right icon shows unselected while isBeChecked is true.
                    val newList = state.timingTasks.mapIndexed { index, task ->
                        if (index == it.position) task.copy(isChecked = !task.isChecked) else task
                    }
                    state = state.copy(
                        rightIcon = if (newList.isNotEmpty() && newList.any { item -> !item.isChecked }) {
                            R.drawable.ic_brirolin_global_common_unselected
                        } else {
                            R.drawable.ic_brirolin_global_icon_radio_btn_yes
                        },
                        isBeChecked = newList.any { item -> item.isChecked },
                        timingTasks = newList
                    )
                } else {
                    // Outside delete mode, the full list and the tapped position are passed on to
                    // the detail screen.
                    setEffect(TimingTasksUiEffect.NavTimingDetail(uuid, state.timingTasks, it.position))
                }
            }

        viewIntent.filterIsInstance<TimingTasksViewIntent.OnItemSwitchClicked>()
            .filter {
                // Drops toggles that already match the stored task, so only real changes are
                // saved.
                it.isOpened != state.timingTasks[it.position].isOpened
            }.mapLatest {
                val oldList = state.timingTasks
                val newList = getNewTimingTasksByOpened(it.position, it.isOpened)
                // The new list is shown before the request finishes. If the save fails, the list
                // captured in oldList is restored.
                state = state.copy(timingTasks = newList)
                if (!updateTimingTasks(newList)) {
                    state = state.copy(timingTasks = oldList)
                }
            }.launchIn(viewModelScope)

        viewIntent.filterIsObject(TimingTasksViewIntent.OnBottomBtnClicked).limiter()
            .launchIn(viewModelScope) {
                if (!state.isDeleteMode) {
                    // At 10 or more tasks nothing is added; on this add path the detail screen
                    // gets -1, which is no list index.
                    val effect = if (state.timingTasks.size >= 10) {
                        TimingTasksUiEffect.Toast(getResStr(R.string.max_time_action_over))
                    } else {
                        TimingTasksUiEffect.NavTimingDetail(uuid, state.timingTasks, -1)
                    }
                    setEffect(effect)
                } else {
                    // Saves the list without the checked tasks. State and mode change only if the
                    // save succeeds, and otherwise the selection stays as it was.
                    val newList = state.timingTasks.filterNot { it.isChecked }
                    if (updateTimingTasks(newList)) {
                        state = state.copy(timingTasks = newList)
                        switchMode(false)
                    }
                }
            }
    }

    /**
     * Builds a copy of the list in which only the task at position is replaced by the result of
     * syncByOpened.
     */
    private fun getNewTimingTasksByOpened(position: Int, isOpened: Boolean): List<LampTimingTask> {
        return state.timingTasks.mapIndexed { i, task ->
            if (i == position) {
                task.syncByOpened(isOpened)
            } else {
                task
            }
        }
    }
}
