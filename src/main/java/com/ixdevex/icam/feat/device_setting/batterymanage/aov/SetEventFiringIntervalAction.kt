/*
 * Writes a new event firing interval for the view model's current device. When the write fails, it
 * reverts the view model's interval config and the displayed interval to the given snapshot and
 * shows a toast. The value sent comes from the constructor argument, not from the view model's
 * field.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkEventFiringIntervalConfig
import com.welveto.custom.R

internal class SetEventFiringIntervalAction(
    private val viewModel: AovBatteryManageViewModel,
    private val interval: Int,
    private val oldEventFiringIntervalConfig: NetworkEventFiringIntervalConfig
) {
    internal suspend fun run() {
        when (val result =
            viewModel.aovRepository.setEventFiringIntervalConfig(
                viewModel.deviceItem.uuid,
                interval
            )
        ) {
            is Result.Failed -> {
                viewModel.eventFiringIntervalConfig = oldEventFiringIntervalConfig
                // The interval shown is read back from the field restored on the line above, so
                // that assignment has to come first.
                viewModel.setState(
                    viewModel.state.copy(
                        firingInterval = viewModel.eventFiringIntervalConfig.interval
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
        // Runs for both results, clearing the loading flag.
        viewModel.setState(
            viewModel.state.copy(
                loading = false
            )
        )
    }
}
