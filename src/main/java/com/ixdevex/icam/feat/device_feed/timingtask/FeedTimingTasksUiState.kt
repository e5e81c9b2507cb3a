package com.ixdevex.icam.feat.device_feed.timingtask

/**
 * Defaults give the state before the first fetch: no tasks, nothing loading.
 */
data class FeedTimingTasksUiState(
    val isFetched: Boolean = false,
    val tasks: List<FeedTimingTaskItem> = emptyList(),
    val isMaintained: Boolean = false,
    val isLoading: Boolean = false
) {
    // The task list screen reads these fields under these names.
    val isLoaded: Boolean get() = isFetched
    val isCheckMode: Boolean get() = isMaintained
}
