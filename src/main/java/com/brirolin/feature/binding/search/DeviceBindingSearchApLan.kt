/*
 * Runs a repeated UDP broadcast search for devices on the local network and reports the devices
 * found to a listener on the main thread. start resets state and sends a first search, and
 * searchOnce reschedules itself on the main handler every 500 ms until a device arrives, stop is
 * called or 20 attempts have been made. The receive callback collects devices, dropping those with
 * a known serial number, and cancels pending retries once the list is non-empty. The stopped flag
 * is shared by both paths and makes late datagrams and queued retries do nothing after stop.
 */
package com.brirolin.feature.binding.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.welveto.custom.base.UDPDevice
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog
import com.tg.network.socket.UDPWifiSocket

class DeviceBindingSearchApLan(
    context: Context,
    private val listener: Consumer<Resp<List<UDPDevice>>>
) : DeviceBindingSearch {

    companion object {
        const val TAG = "DeviceBindingSearchLan_"

        // Retry interval and total retries.
        const val RETRY_DELAY_MS = 500L
        const val MAX_ATTEMPTS = 20
    }

    private var socket: UDPWifiSocket = UDPWifiSocket(context)
    private var devices = mutableListOf<UDPDevice>()
    private val handler = Handler(Looper.getMainLooper())
    private var attempts = 0
    private var stopped = false
    private val searchOnceTask = Runnable { searchOnce() }

    init {
        // Bind socket to port 7997.
        socket.setClientPort(7997)
        // Replies that arrive after stop are ignored; a null device is skipped without a callback.
        socket.setOnReceiveUDPSocketListener { udpDevice ->
            if (stopped) return@setOnReceiveUDPSocketListener
            udpDevice?.let {
                TGLog.i(TAG, "searched:")
                TGLog.i(TAG, "     |___ p2pId: ${it.p2pid}")
                TGLog.i(TAG, "     |___ sn: ${it.sn}")
                TGLog.i(TAG, "     |___ ip: ${it.ip}")
                // Skip devices already found with the same serial number
                var found = false
                devices.forEach { item ->
                    if (item.sn == it.sn) {
                        found = true
                    }
                }
                if (!found) {
                    devices.add(it)
                }
                // Always true here, so every reply, even a duplicate, posts a new callback; the
                // listener receives the same mutable list each time rather than a copy.
                if (devices.size > 0) {
                    TGLog.i(TAG, "    |___ total: ${devices.size}")
                    // Stop retrying
                    handler.removeCallbacks(searchOnceTask)
                    handler.post { listener.accept(Resp.success(devices)) }
                }
            }
        }
    }

    override fun start() {
        stopped = false
        devices.clear()
        attempts = 0
        handler.removeCallbacks(searchOnceTask)
        searchOnce()
    }

    override fun stop() {
        stopped = true
        handler.removeCallbacks(searchOnceTask)
        socket.stopUDPSocket()
    }

    private fun searchOnce() {
        if (stopped || devices.isNotEmpty()) return
        attempts++
        TGLog.i(TAG, "[searchOnce] attempt = $attempts, socketStarted = ${socket.isSocketStarted}")
        socket.startUDPSocket()
        socket.startSearchDevice()
        // attempts is counted before this check, so attempts 1 to 19 each schedule another one and
        // the twentieth does not: at most 20 sends, spread over about 19 × 500 = 9500 ms.
        if (!stopped && devices.isEmpty() && attempts < MAX_ATTEMPTS) {
            handler.postDelayed(searchOnceTask, RETRY_DELAY_MS)
        }
    }
}
