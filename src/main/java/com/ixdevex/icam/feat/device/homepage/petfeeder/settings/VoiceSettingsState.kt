package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

/**
 * UI State for Voice Settings
 */
data class VoiceSettingsState(
    val selectedVoiceIndex: Int = -1
)
