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
                RtcIceServer().also { it.ip = server.ip }
            }
            return device
        }
    }
}
