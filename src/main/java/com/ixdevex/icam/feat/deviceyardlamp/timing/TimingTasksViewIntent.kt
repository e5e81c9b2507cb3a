package com.ixdevex.icam.feat.deviceyardlamp.timing

sealed interface TimingTasksViewIntent {
    data class OnResume(val uuid: String) : TimingTasksViewIntent
    object OnTitleBarLeftClick : TimingTasksViewIntent
    object OnTitleBarRightClick : TimingTasksViewIntent
    data class OnItemClick(val position: Int) : TimingTasksViewIntent
    data class OnItemSwitchClicked(val position: Int, val isOpened: Boolean) : TimingTasksViewIntent
    object OnBottomBtnClicked : TimingTasksViewIntent
}
