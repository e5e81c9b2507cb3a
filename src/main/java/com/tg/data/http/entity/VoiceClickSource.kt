package com.tg.data.http.entity

/**
 * Where a pet voice was tapped: in the landscape or the portrait player.
 */
enum class VoiceClickSource {
    VOICE_CLICK_LANDSCAPE,
    VOICE_CLICK_PORTRAIT
}
