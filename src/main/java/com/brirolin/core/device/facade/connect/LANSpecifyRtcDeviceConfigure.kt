/*
 * Builds Device objects for UDP devices found on the LAN and adds an RTC setup when a device
 * reports tgwebrtc support. require() starts a basic info query whose success chains into a
 * connection query, and that query stores the password on this instance; the inherited require()
 * is then scheduled one second later. constructDevice() passes each UDP device to
 * searchUdpConsumer, extends the base device with RTC fields when they apply, and copies whatever
 * password has arrived by then.
 */
package com.brirolin.core.device.facade.connect

import androidx.core.util.Consumer

import com.welveto.custom.base.RtcIceServer
import com.welveto.custom.base.UDPDevice
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.Connection
import com.brirolin.core.device.facade.ConnectionInfo
import com.brirolin.core.device.facade.LANReq
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.tg.appcommon.android.TGLog

/**
 * LAN RTC设备配置器
 *
 * 功能说明：
 *   - 将搜索到的 UDP 设备回调给 searchUdpConsumer
 *   - 对支持 tgwebrtc 的设备配置 RTC ICE 服务器信息、设备标识和属性
 *   - 通过 DeviceId 查询连接密码
 */
class LANSpecifyRtcDeviceConfigure(
    deviceId: String,
    req: LANReq?,
    consumer: Consumer<Resp<Device>>,
    val searchUdpConsumer: Consumer<Resp<UDPDevice>>
) : LANSpecifyDeviceConfigure(deviceId, req, consumer) {
    private var password: String? = null

    /**
     * Runs for each discovered UDP device, and the raw UDP record reaches searchUdpConsumer before
     * any Device is built from it.
     */
    override fun constructDevice(udpDevice: UDPDevice): Device {
        searchUdpConsumer?.accept(Resp.success(udpDevice))
        var device = super.constructDevice(udpDevice)
        // RTC fields are added only when setwifi contains tgwebrtc and an IP is known, because the
        // single ICE server is built from that IP.
        if (udpDevice.setwifi.contains("tgwebrtc") && !udpDevice.ip.isNullOrEmpty()) {
            device = configureRtcDevice(device, udpDevice.ip)
            TGLog.i(TAG, "[DeviceFacade_][createDevice] configureRtcDevice for $udpDevice")
        }
        // If the connection query has not completed yet, this sets the password to null.
        device.password = password
        TGLog.i(TAG, "[DeviceFacade_][createDevice] $device")
        return device
    }

    override fun require() {
        DeviceInfoQuery.requireBasic(deviceId) { res -> queryConnection(this, res) }
        // The inherited require() waits RETRY_DELAY_MS (1000 ms), so the password lookup started
        // above gets that much of a head start.
        timeoutHandler.postDelayed({ super.require() }, RETRY_DELAY_MS)
    }

    companion object {
        private const val TAG = "DeviceFacade_LANRtcDeviceConfigure_"
        private const val RETRY_DELAY_MS = 1000L

        /**
         * Only a successful basic query with data triggers the connection lookup, and a failure
         * leaves password unset.
         */
        private fun queryConnection(instance: LANSpecifyRtcDeviceConfigure, res: Resp<*>) {
            if (res.success && res.data != null) {
                Connection.query(instance.deviceId) { info -> storePassword(instance, info) }
            }
        }

        private fun storePassword(instance: LANSpecifyRtcDeviceConfigure, resp: Resp<*>) {
            if (resp.success && resp.data != null) {
                // The cast assumes data is a ConnectionInfo and throws if it is not.
                instance.password = (resp.data as ConnectionInfo).password
                TGLog.i(TAG, "[DeviceFacade_][DeviceInfoQuery] $resp.data")
            }
        }

        /**
         * Mutates the given device and returns it with fixed tgwebrtc attributes, id set to 4, and
         * both ip and a single ICE server set to ipAddress.
         */
        fun configureRtcDevice(device: Device, ipAddress: String): Device {
            device.setAttributes("{\"category\":\"ipc\",\"network\":\"wifi\",\"os\":\"linux\",\"protocol\":\"tgwebrtc\"}")
            val server = RtcIceServer()
            server.ip = ipAddress
            device.iceServers = listOf(server)
            device.id = 4L
            device.ip = ipAddress
            TGLog.i(TAG, "[configureRtcDevice] $device")
            return device
        }
    }
}
