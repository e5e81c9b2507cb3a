/*
 * Sends the view model's current work-mode config to the device through the repository. If the
 * write fails, it restores the previous config and its record duration on screen and shows a
 * failure toast. The loading dialog is hidden afterwards whatever the result, so the caller must
 * set mWorkModeConfig to the new value before calling.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig

internal suspend fun AovBatteryManageViewModel.setWorkModeConfigRecordDuration(oldWorkModeConfig: WorkModeConfig) {
    // mWorkModeConfig is what gets written here, while oldWorkModeConfig is only read if this call
    // fails.
    val result = batteryWorkRepository.setWorkModeConfig(deviceItem.uuid, mWorkModeConfig)
    when (result) {
        is Result.Failed -> {
            // Roll back to the previous config and show its record duration again
            mWorkModeConfig = oldWorkModeConfig
            setState(
                state.copy(
                    recordDuration = oldWorkModeConfig.recordDuration
                )
            )
            sendUiEffect(
                AovBatteryManageUiEffect.Toast(getResStr(R.string.device_name_changed_failure))
            )
        }
        is Result.Success -> Unit
    }
    // This runs after both branches, so the dialog closes on success and on failure alike.
    setState(
        state.copy(
            showLoadingDialog = false,
        )
    )
}
