/*
 * Defines the one-off effects the task details screen can emit: finishing with a WorkModeConfig,
 * or showing a toast message.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details

import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig

sealed class WorkTaskDetailsUiEffect {

    data class Finish(
        val config: WorkModeConfig
    ) : WorkTaskDetailsUiEffect()

    data class Toast(val msg: String) : WorkTaskDetailsUiEffect()
}
