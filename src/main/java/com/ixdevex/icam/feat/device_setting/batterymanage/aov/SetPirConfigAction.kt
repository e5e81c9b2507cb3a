/*
 * Sends viewModel.pirConfig, which the caller must already have updated, to the device. On failure
 * it puts back the snapshot given to the constructor, resets the displayed PIR sensitivity to it
 * and shows a toast.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.detection.model.PirConfig
import com.welveto.custom.R

internal class SetPirConfigAction(
    private val viewModel: AovBatteryManageViewModel,
    private val oldPirConfig: PirConfig
) {
    internal suspend fun run() {
        when (val result =
            viewModel.detectionConfigRepository.setPirConfig(
                viewModel.deviceItem.uuid,
                viewModel.pirConfig
            )
        ) {
            is Result.Failed -> {
                // Restoring the field as well as the state keeps a later write from sending the
                // rejected value again.
                viewModel.pirConfig = oldPirConfig
                viewModel.setState(
                    viewModel.state.copy(
                        pirSens = oldPirConfig.sens
                    )
                )
                viewModel.sendUiEffect(
                    AovBatteryManageUiEffect.Toast(
                        R.string.device_name_changed_failure.getResStr()
                    )
                )
            }
            is Result.Success -> {
                //nothing
            }
        }
        // Loading is cleared whichever branch ran.
        viewModel.setState(
            viewModel.state.copy(
                loading = false
            )
        )
    }
}
