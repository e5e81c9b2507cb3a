/*
 * Models each user action on the timed task list as one value: title bar and bottom button
 * presses, item taps and switch toggles identified by list position, and a new task list returned
 * from details.
 */
package com.ixdevex.icam.feat.device_feed.timingtask

/**
 * Because the class is sealed, a when over these intents can be exhaustive.
 */
sealed class FeedTimingTasksViewIntent {
    // TitleBar左边的按钮事件
    object TitleLeftButtonClick : FeedTimingTasksViewIntent()

    // TitleBar右边的按钮事件
    object TitleRightButtonClick : FeedTimingTasksViewIntent()

    // 底部按钮点击事件
    object BottomButtonClick : FeedTimingTasksViewIntent()

    // 点击某个任务实体的事件 (需要position)
    data class TaskItemClick(val position: Int) : FeedTimingTasksViewIntent()

    // 任务实体上开关发生改变事件 (需要position和isSwitched)
    data class TaskItemSwitchChanged(val position: Int, val isSwitched: Boolean) : FeedTimingTasksViewIntent()

    // 定时任务详情返回的结果 (新的tasks List)
    data class DetailsResult(val newList: List<FeedTimingTaskItem>) : FeedTimingTasksViewIntent()

}
