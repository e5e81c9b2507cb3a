package com.brirolin.module.add.lan

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tg.network.socket.UDPLanSocket

/**
 * Finds devices on the local network by UDP broadcast; every answer refreshes the list of serial
 * numbers found, and the search ends after SEARCH_TIMEOUT_MS.
 */
class DeviceLanSearch private constructor(context: Context, private val callback: Callback) {
    interface Callback {
        fun onRefresh(devices: List<String>?)

        fun onSearchTimeout()
    }

    private val appContext = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private val found = LinkedHashSet<String>()
    private var socket: UDPLanSocket? = null

    fun start() {
        stop()
        found.clear()
        val udp = UDPLanSocket(appContext)
        socket = udp
        udp.setOnReceiveUDPSocketListener { device ->
            val sn = device.sn ?: return@setOnReceiveUDPSocketListener
            handler.post {
                if (found.add(sn)) callback.onRefresh(found.toList())
            }
        }
        udp.startUDPSocket()
        udp.startSearchDevice()
        handler.postDelayed({
            stop()
            callback.onSearchTimeout()
        }, SEARCH_TIMEOUT_MS)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
        socket?.stopUDPSocket()
        socket = null
    }

    companion object {
        private const val SEARCH_TIMEOUT_MS = 10_000L

        @JvmStatic
        fun create(context: Context, callback: Callback): DeviceLanSearch = DeviceLanSearch(context, callback)
    }
}
