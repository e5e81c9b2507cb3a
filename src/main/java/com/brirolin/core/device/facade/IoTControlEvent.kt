package com.brirolin.core.device.facade

/**
 * Control events a device facade reports to IoT observers.
 */
enum class IoTControlEvent {
    ON_CONNECT,
    ON_DISCONNECT,
    ON_PLAYBACK_VIDEO_START,
    ON_PLAYBACK_VIDEO_END,
    ON_PLAYBACK_AUDIO_START,
    ON_PLAYBACK_AUDIO_END,
    ON_PLAYBACK_SPEED_CHANGE,
    ON_PLAYBACK_SEEK
}
