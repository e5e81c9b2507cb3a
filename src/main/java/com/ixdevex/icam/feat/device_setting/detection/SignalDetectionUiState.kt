/*
 * Sealed set of UI states for signal detection: loading, pausing, resuming or starting video
 * loading for a device, success with a strength and cover path, or failure.
 */
package com.ixdevex.icam.feat.device_setting.detection

import com.ixdevex.icam.data.devicemanage.info.model.SignalStrength
import com.tg.data.bean.DeviceItem

/**
 * Being sealed, a when over these states can cover every case without an else branch.
 */
sealed class SignalDetectionUiState {
    object Loading : SignalDetectionUiState()
    object PauseLoadVideo : SignalDetectionUiState()
    object ResumeLoadVideo : SignalDetectionUiState()
    data class StartLoadVideo(val deviceItem: DeviceItem) : SignalDetectionUiState()
    data class Succeed(
        val result: SignalStrength,
        val coverPath: String
    ) : SignalDetectionUiState()

    object Failed : SignalDetectionUiState()
}
