/*
 * Writes a new capture interval for the device through the repository. If the write fails, it
 * restores the previous config in both the field and the displayed state and shows a toast. The
 * busy flag is cleared either way.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov

import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAovCaptureIntervalConfig
import com.welveto.custom.R

internal suspend fun AovBatteryManageViewModel.setAovCaptureIntervalLaunch(interval: Int, oldAovCaptureIntervalConfig: NetworkAovCaptureIntervalConfig) {
    val uuid = deviceItem.uuid
    when (val result = aovRepository.setCaptureIntervalConfig(uuid, interval)) {
        is Result.Failed -> {
            // Putting back the caller's prior config keeps the stored config and the displayed
            // interval in step with what the device still holds.
            aovCaptureIntervalConfig = oldAovCaptureIntervalConfig
            state = state.copy(aovCaptureInterval = aovCaptureIntervalConfig.interval)
            sendUiEffect(AovBatteryManageUiEffect.Toast(getResStr(R.string.device_name_changed_failure)))
        }

        is Result.Success -> {}
    }

    state = state.copy(isBusy = false)
}
