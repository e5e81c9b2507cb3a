/*
 * One-off events the settings view model emits for the activity to act on. The activity's handler
 * ignores RecordingSaved and RecordingPlaybackReady.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

sealed class DispenseFoodVoiceSettingsEffect {
    data class Toast(val msg: String) : DispenseFoodVoiceSettingsEffect()
    data class BottomToast(val msg: String) : DispenseFoodVoiceSettingsEffect()
    object NavOpenAddRecord : DispenseFoodVoiceSettingsEffect()
    data class RecordingSaved(val success: Boolean) : DispenseFoodVoiceSettingsEffect()
    data class RecordingPlaybackReady(val filePath: String?) : DispenseFoodVoiceSettingsEffect()
}
