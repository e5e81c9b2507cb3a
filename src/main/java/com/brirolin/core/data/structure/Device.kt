package com.brirolin.core.data.structure

import com.welveto.custom.base.RtcIceServer

/**
 * How the camera and media layers reach one device: identity, credentials, the P2P id and type,
 * the LAN address when it was found on the local network, and the ICE servers for WebRTC.
 */
class Device {
    var id: Long = 0
    var uuid: String? = null
    var name: String? = null
    var ip: String? = null
    var p2pId: String? = null
    var p2pType: String? = null
    var password: String? = null
    var deviceType: String? = null
    @set:JvmName("assignAttributes")
    var attributes: String? = null
    var abilities: String? = null
    var cover: String? = null
    var iceServers: List<RtcIceServer?>? = null

    fun setAttributes(attributes: String?) {
        this.attributes = attributes
    }

    /**
     * A device of a WebRTC P2P type is only reachable over WebRTC, also on the local network.
     */
    fun onlyRtc(): Boolean = p2pType?.startsWith("webrtc") == true

    override fun toString(): String =
        "Device(id=$id, uuid=$uuid, ip=$ip, p2pId=$p2pId, p2pType=$p2pType, deviceType=$deviceType)"
}
