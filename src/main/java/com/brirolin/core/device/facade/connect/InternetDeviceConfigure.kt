package com.brirolin.core.device.facade.connect

import androidx.core.util.Consumer
import com.welveto.custom.base.RtcIceServer
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.Connection
import com.brirolin.core.device.facade.ConnectionInfo

/**
 * Gets the device's connection info from the cloud (/v2/device/connection).
 */
class InternetDeviceConfigure(deviceId: String, consumer: Consumer<Resp<Device>>) :
    DeviceConfigure(deviceId, consumer) {

    override fun require() {
        Connection.query(deviceId) { resp ->
            val info = resp.data
            if (resp.success && info != null) {
                answer(Resp.success(toDevice(deviceId, info)))
            } else {
                answer(Resp.error(resp.code ?: -1, resp.message ?: "query connection failed"))
            }
        }
    }

    companion object {
        fun toDevice(deviceId: String, info: ConnectionInfo): Device {
            val device = Device()
            device.uuid = deviceId
            device.password = info.password
            device.p2pId = info.p2pId
            device.p2pType = info.p2pType
            device.iceServers = info.iceServers?.map { server ->
                RtcIceServer().also {
                    it.ip = server.ip
                    it.port = server.port
                    it.user = server.user
                    it.pass = server.pass
                    it.is_turn = server.isTurn
                }
            }
            // With ICE servers and no P2P id (or a WebRTC P2P type) the device is reached over tgwebrtc only.
            if (!info.iceServers.isNullOrEmpty() && (info.p2pId.isNullOrEmpty() || device.onlyRtc())) {
                device.setAttributes("{\"protocol\":\"tgwebrtc\"}")
                if (!device.onlyRtc()) device.p2pType = "webrtc"
            }
            return device
        }
    }
}
