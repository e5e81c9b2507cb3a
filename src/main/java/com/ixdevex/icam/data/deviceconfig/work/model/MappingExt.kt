/*
 * Converts the work-mode settings between the app-side models and the wire models that get
 * serialized to bytes, with one extension for each direction for the config and for each task.
 */
package com.ixdevex.icam.data.deviceconfig.work.model

import com.ixdevex.icam.core.common.util.parse
import com.ixdevex.icam.core.common.util.toInt
import com.ixdevex.icam.data.common.model.device.toByteMask
import com.ixdevex.icam.data.common.model.device.toDayOfWeekList

fun WorkTask.toNetwork() = NetworkWorkTask(
    timeRange = timeRange,
    repeat = repeat.toByteMask().toInt(),
    enabled = enabled.toInt(),
)

fun WorkModeConfig.toNetwork() = NetworkWorkModeConfig(
    mode = mode.value,
    recordDuration = recordDuration,
    taskData = NetworkWorkModeTaskData(
        size = taskList.size,
        list = taskList.map { it.toNetwork() }
    )
)

fun NetworkWorkModeConfig.toExternal() = WorkModeConfig(
    mode = WorkMode.of(mode),
    recordDuration = recordDuration,
    taskList = taskData.list.map { it.toExternal() }
)

fun NetworkWorkTask.toExternal() = WorkTask(
    timeRange = timeRange,
    repeat = repeat.toByte().toDayOfWeekList(),
    enabled = Boolean.parse(enabled),
)
