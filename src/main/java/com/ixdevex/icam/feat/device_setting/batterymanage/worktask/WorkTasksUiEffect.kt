/*
 * Lists the one-off effects the work tasks screen can emit: a toast message, navigation to task
 * details with the device and the whole config, and finishing with the config.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.tg.data.bean.DeviceItem

sealed class WorkTasksUiEffect {
    data class Toast(val msg: String) : WorkTasksUiEffect()
    data class NavTaskDetails(
        val deviceItem: DeviceItem,
        val config: WorkModeConfig,
        val updatePosition: Int? = null,
    ) : WorkTasksUiEffect()

    data class Finish(val config: WorkModeConfig) : WorkTasksUiEffect()
}
