package com.brirolin.core.device.facade.connect

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.welveto.custom.base.UDPDevice
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.LANReq
import com.tg.appcommon.android.TGLog
import com.tg.network.socket.UDPLanSocket

/**
 * Finds the device on the local network by UDP search: the device whose serial is deviceId (or,
 * with a LANReq, whose address is req.ip) answers the search. Gives up after SEARCH_TIMEOUT_MS.
 */
open class LANSpecifyDeviceConfigure(
    deviceId: String,
    val req: LANReq?,
    consumer: Consumer<Resp<Device>>
) : DeviceConfigure(deviceId, consumer) {
    protected val timeoutHandler = Handler(Looper.getMainLooper())
    private var socket: UDPLanSocket? = null

    override fun require() {
        if (cancelled) return
        val udp = UDPLanSocket(GlobalApplicationContext.application())
        socket = udp
        udp.setOnReceiveUDPSocketListener { found -> onFound(found) }
        udp.startUDPSocket()
        udp.startSearchDevice()
        timeoutHandler.postDelayed({
            stopSearch()
            answer(Resp.error(-1, "device not found on LAN"))
        }, SEARCH_TIMEOUT_MS)
    }

    protected open fun matches(udpDevice: UDPDevice): Boolean {
        val ip = req?.ip
        return udpDevice.sn == deviceId || (!ip.isNullOrEmpty() && udpDevice.ip == ip)
    }

    private fun onFound(udpDevice: UDPDevice) {
        if (!matches(udpDevice)) return
        timeoutHandler.post {
            if (cancelled) return@post
            timeoutHandler.removeCallbacksAndMessages(null)
            stopSearch()
            TGLog.i(TAG, "[$deviceId] found ${udpDevice.ip}")
            answer(Resp.success(constructDevice(udpDevice)))
        }
    }

    open fun constructDevice(udpDevice: UDPDevice): Device {
        val device = Device()
        device.uuid = deviceId
        device.ip = udpDevice.ip
        device.p2pId = if (udpDevice.p2pid.isNullOrEmpty()) req?.p2pId else udpDevice.p2pid
        device.password = req?.password
        return device
    }

    private fun stopSearch() {
        socket?.stopUDPSocket()
        socket = null
    }

    override fun cancel() {
        super.cancel()
        timeoutHandler.removeCallbacksAndMessages(null)
        stopSearch()
    }

    companion object {
        private const val TAG = "LANSpecifyDeviceConfigure"
        const val SEARCH_TIMEOUT_MS = 10_000L
    }
}
