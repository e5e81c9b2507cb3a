package com.brirolin.core.device.facade

/**
 * Connection status of a DeviceFacade as its observers see it.
 */
enum class Status {
    NONE,
    CONNECTING,
    RETRYING,
    SUCCESS,
    FAILED,
    CANCELLED,
    DISCONNECTED,
    DISCONNECTED_BY_DEVICE,
    TOKEN_UNAVAILABLE
}
