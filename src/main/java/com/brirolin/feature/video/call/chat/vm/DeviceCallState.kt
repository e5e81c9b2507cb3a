package com.brirolin.feature.video.call.chat.vm

/**
 * State of the voice or video direction of a device call.
 */
enum class DeviceCallState {
    Started,
    Stopped,
    Nonsupport
}
