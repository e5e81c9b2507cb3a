package com.brirolin.core.device.facade

/**
 * How to reach one device, from /v2/device/connection.
 */
class ConnectionInfo {
    var deviceId: String = ""
    var password: String? = null
    var relay: String? = null
    var p2pPlatform: String? = null
    var p2pId: String? = null
    var p2pType: String? = null
    var p2pStateserver: String? = null
    var iceServers: MutableList<IceServer>? = null
    var tgwebrtc2: String? = null

    override fun toString(): String =
        "ConnectionInfo(deviceId=$deviceId, p2pType=$p2pType, p2pId=$p2pId, iceServers=${iceServers?.size ?: 0})"
}
