/*
 * Converts work tasks to and from their UI state, one at a time or as lists, and answers
 * checked-selection queries over lists of task UI states. Toward the model, the day options shrink
 * to only the checked DayOfWeek values. Toward the UI, they expand to one option for each entry of
 * the weeks string array.
 */
@file:JvmName("WorkTaskUiStateKt")

package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStrList
import com.ixdevex.icam.data.deviceconfig.work.model.WorkTask
import java.time.DayOfWeek

/**
 * isMaintained and isChecked stay in the UI state and are not passed to the model.
 */
fun WorkTaskUiState.toWorkTask(): WorkTask {
    return WorkTask(
        timeRange,
        dayOfWeekOptionList.toDayOfWeekList(),
        isSwitched
    )
}

fun WorkTask.toWorkTaskUiState(): WorkTaskUiState {
    return WorkTaskUiState(timeRange, repeat.toDayOfWeekUiStateList(), enabled)
}

fun List<WorkTaskUiState>.toWorkTaskList(): List<WorkTask> {
    return map { it.toWorkTask() }
}

/**
 * An empty list counts as all checked, because both counts are zero.
 */
fun List<WorkTaskUiState>.isCheckedAll() = checkedSize() == size

fun List<WorkTaskUiState>.checkedSize() = count { it.isChecked }

fun List<WorkTaskUiState>.haveChecked() = any { it.isChecked }

fun List<WorkTask>.toWorkTaskUiStateList(): List<WorkTaskUiState> {
    return map { it.toWorkTaskUiState() }
}

fun List<DayOfWeekUiState>.toDayOfWeekList(): List<DayOfWeek> {
    return filter { it.isChecked }.map { it.dayOfWeek }
}

fun List<DayOfWeek>.toDayOfWeekUiStateList(): List<DayOfWeekUiState> {
    val daysStr = getResStrList(R.array.weeks)
    // Resource entries are ordered Monday first, matching DayOfWeek.of(1..7)
    return daysStr.mapIndexed { index, s ->
        val dayOfWeek = DayOfWeek.of(index + 1)
        // For example, repeat [MONDAY, FRIDAY] checks only the first and fifth options.
        val checked = contains(dayOfWeek)
        DayOfWeekUiState(s, dayOfWeek, checked)
    }
}
