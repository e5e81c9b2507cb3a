/*
 * Writes the automatic low-power setting (enabled flag plus ratio) for the device. On failure it
 * restores the previous config and the two state fields built from it, then shows a toast. The
 * busy flag is cleared on both outcomes.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAutoToLowPowerConfig
import com.welveto.custom.R

internal suspend fun AovBatteryManageViewModel.setAutoToLowPowerConfigLaunch(config: NetworkAutoToLowPowerConfig, oldAutoToLowPowerConfig: NetworkAutoToLowPowerConfig) {
    val uuid = deviceItem.uuid
    when (val result = aovRepository.setAutoToLowPowerConfig(uuid, config)) {
        is Result.Failed -> {
            autoToLowerPowerConfig = oldAutoToLowPowerConfig
            // Both displayed values come from the restored config, so the switch and the
            // percentage revert together.
            state = state.copy(
                isAutoToLowPower = autoToLowerPowerConfig.isEnabled,
                lowPowerPct = autoToLowerPowerConfig.ratio
            )
            sendUiEffect(AovBatteryManageUiEffect.Toast(getResStr(R.string.device_name_changed_failure)))
        }

        is Result.Success -> {}
    }
    state = state.copy(isBusy = false)
}
