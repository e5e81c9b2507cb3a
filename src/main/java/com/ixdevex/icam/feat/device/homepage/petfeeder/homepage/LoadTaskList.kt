/*
 * Loads the feeding-task list for a device with bounded retries of up to three attempts, each
 * limited to three seconds. A success converts the data to task items, passes them to
 * handleNextFeedTime and marks the list available, while exhausting every attempt marks it
 * unavailable.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.feat.device_feed.timingtask.toTaskItemList

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * 拉取喂食任务列表（每次超时 3 秒，最多尝试 3 次），成功后更新下次喂食时间。
 * 无论结果如何，结束时都会关闭加载状态。
 */
internal suspend fun PetFeederHomePageViewModel.loadTaskList(
    uuid: String,
) {
    try {
        val timeoutMs = 3.seconds
        val maxAttempts = 3
        repeat(maxAttempts) { index ->
            val attempt = index + 1
            try {
                // Going past 3 s throws TimeoutCancellationException, which is caught below and
                // counts as a failed attempt.
                val result = withTimeout(timeoutMs) {
                    fetchTaskResult(uuid)
                }

                when (result) {
                    is com.ixdevex.icam.data.common.result.Result.Failed -> {
                        if (attempt == maxAttempts) {
                            setState(state.copy(taskListUnavailable = true))
                        } else {
                            // The wait after a failed result grows by one second per attempt, so
                            // it is 1 s after the first and 2 s after the second.
                            delay(attempt.seconds)
                        }
                    }

                    is com.ixdevex.icam.data.common.result.Result.Success -> {
                        val taskList = result.data
                            .toTaskItemList()
                            .toMutableList()
                        handleNextFeedTime(taskList)
                        // The return that follows exits the whole function from inside repeat, and
                        // the finally block still clears loading.
                        setState(state.copy(taskListUnavailable = false))
                        // 成功后不再重试
                        return
                    }
                }
            } catch (e: TimeoutCancellationException) {
                if (attempt == maxAttempts) {
                    setState(state.copy(taskListUnavailable = true))
                } else {
                    // Timeouts wait for a shorter time, 800 ms after the first attempt and 1600 ms
                    // after the second.
                    delay(800.milliseconds * attempt)
                }
            }
        }
    } finally {
        setLoading(false)
    }
}
