package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

/**
 * Actions the voice settings screen sends; only HandleRecordingData carries data, the recorded
 * bytes.
 */
sealed class DispenseFoodVoiceSettingsViewIntent{
    object OpenAddRecord: DispenseFoodVoiceSettingsViewIntent()

    /**
     * Handle recorded audio data
     */
    data class HandleRecordingData(val data: ByteArray) : DispenseFoodVoiceSettingsViewIntent()

    /**
     * Save the recording as a custom voice
     */
    object SaveRecordingToCustomVoice : DispenseFoodVoiceSettingsViewIntent()

    /**
     * Clear temporary recording file
     */
    object ClearTempRecordingFile : DispenseFoodVoiceSettingsViewIntent()

    /**
     * Prepare temporary recording file for playback
     */
    object PrepareTempRecordingForPlayback : DispenseFoodVoiceSettingsViewIntent()
}
