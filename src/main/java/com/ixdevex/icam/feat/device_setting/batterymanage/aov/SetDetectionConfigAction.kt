/*
 * Sends the detection config already held in the view model to the device and, if the write fails,
 * rolls the view model back to the snapshot it was built with and shows a toast. The caller must
 * store the new config in viewModel.detectConfig before run(), since that field is what gets sent.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.detection.model.DetectConfig
import com.welveto.custom.R

internal class SetDetectionConfigAction(
    private val viewModel: AovBatteryManageViewModel,
    private val oldDetectConfig: DetectConfig
) {
    internal suspend fun run() {
        when (val result =
            viewModel.detectionConfigRepository.setDetectionConfig(
                viewModel.deviceItem.uuid,
                viewModel.detectConfig
            )
        ) {
            is Result.Failed -> {
                // Both the field and the humanoid toggle are restored, so the stored config and
                // the screen match the snapshot again.
                viewModel.detectConfig = oldDetectConfig
                viewModel.setState(
                    viewModel.state.copy(
                        humanoidDetectionOpened = oldDetectConfig.humanoidDetectOpened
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
        // Reached after either branch, so loading clears on success and on failure alike.
        viewModel.setState(
            viewModel.state.copy(
                loading = false
            )
        )
    }
}
