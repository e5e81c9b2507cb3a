package com.brirolin.core.device.facade

/**
 * How a facade reaches its device: through the cloud, on the device's own LAN/access point (P2P
 * LAN search), or WebRTC on the LAN.
 */
enum class ConnectionMode {
    INTERNET,
    LAN,
    LANRTC
}
