package com.ixdevex.icam.feat.deviceyardlamp.timing

import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.welveto.custom.R

/**
 * The timing task list: normal mode (back, delete, add) or delete mode (close, select all,
 * delete the selected). The screen reads the title icons, the bottom button and the list under
 * the names of its getters.
 */
data class TimingTasksUiState(
    val isDeleteMode: Boolean = false,
    val leftIcon: Int = com.ixdevex.icam.core.base.R.drawable.ic_back_arrow,
    val rightIcon: Int = R.drawable.ic_brirolin_global_icon_delete,
    val rightText: Int = R.string.add,
    val isBeChecked: Boolean = true,
    val bottomBtnBackground: Int = R.drawable.global_rounded_btn_background,
    val timingTasks: List<LampTimingTask> = emptyList(),
    val isRequesting: Boolean = false,
    val isLoading: Boolean = false,
) {
    val isAllChecked: Boolean get() = timingTasks.isNotEmpty() && timingTasks.all { it.isChecked }
    val titleLeftIcon: Int get() = leftIcon
    val titleRightIcon: Int get() = rightIcon
    val bottomBtnText: Int get() = rightText
    val bottomBtnEnable: Boolean get() = isBeChecked
    val bottomBtnBg: Int get() = bottomBtnBackground
    val taskList: List<LampTimingTask> get() = timingTasks
    val showLoadingHint: Boolean get() = isLoading
    val manualShowLoading: Boolean get() = isRequesting
}
