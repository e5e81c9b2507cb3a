/*
 * Wraps a native transmitter handle that sends an SSID, password and binding token, and reports
 * the outcome as a Ret to a listener. The handle is created and given its state callback at
 * construction, configured by prepare, run by start, halted by stop and released by destroy. Each
 * native call except the broadcast-address setter is skipped when the handle is 0. start needs an
 * earlier prepare with a non-empty SSID and token, and it pushes a local IPv4 broadcast address to
 * the native side before starting. Results, including precondition failures in start, go to the
 * listener most recently passed to listen.
 */
package com.brirolin.ai.rapid.kit.binding

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.brirolin.ai.rapid.kit.Ret
import java.net.Inet4Address
import java.net.NetworkInterface

internal class AccessPointTransport private constructor(context: Context) {
    private val context = context

    /**
     * Native handle; 0 means creation returned nothing or destroy has run, and each method that
     * uses it checks for 0 first.
     */
    private var nativeTransmitter: Long = 0

    private var ssid: String = ""
    private var password: String = ""
    private var bindingToken: String = ""

    private var onResultListener: ((Ret) -> Unit)? = null

    /**
     * Set by prepare only when ssid and bindingToken are non-empty, so an empty password is
     * accepted. start refuses to run until this is true, and stop does not clear it, so a stopped
     * transmitter can be started again without preparing.
     */
    private var prepared = false
    private var started = false

    companion object {
        private const val TAG = "AccessPointTransport"

        private const val CODE_SUCCESS = 0

        fun create(context: Context): AccessPointTransport {
            return AccessPointTransport(context)
        }

        private external fun nativeCreate(): Long

        private external fun nativeFree(transmitterPtr: Long)

        private external fun nativePrepare(transmitterPtr: Long, ssid: String, password: String, bindToken: String)

        private external fun nativeSetStateFunc(transmitterPtr: Long)

        private external fun nativeSetBroadcastAddress(address: String)

        private external fun nativeStart(transmitterPtr: Long)

        private external fun nativeStop(transmitterPtr: Long)
    }

    init {
        nativeTransmitter = nativeCreate()
        setupCallback()
    }

    private fun setupCallback() {
        if (nativeTransmitter != 0L) {
            nativeSetStateFunc(nativeTransmitter)
        } else {
            Log.e(TAG, "[setupCallback] Native transmitter is null")
        }
    }

    /**
     * Stops a running transmission before freeing the handle, and zeroes the handle so a repeated
     * destroy skips nativeFree.
     */
    fun destroy() {
        Log.i(TAG, "[destroy] ...")
        if (started) {
            stop()
        }

        if (nativeTransmitter != 0L) {
            nativeFree(nativeTransmitter)
            nativeTransmitter = 0
        }

        Log.i(TAG, "[destroy] Done")
    }

    /**
     * Returns the IPv4 broadcast address as dotted text, or null when neither Wi-Fi DHCP info nor
     * any up, non-loopback interface yields one, or when a lookup throws.
     */
    fun getBroadcastAddress(): String? {
        Log.i(TAG, "[getBroadcastAddress] starting broadcast address discovery")
        try {
            // Try to get from WifiManager first
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            if (wifiManager?.isWifiEnabled == true) {
                val dhcpInfo = wifiManager.dhcpInfo
                if (dhcpInfo != null) {
                    val ipAddress = dhcpInfo.ipAddress
                    val netmask = dhcpInfo.netmask

                    val broadcast = (ipAddress and netmask) or netmask.inv()

                    val broadcastAddress = String.format(
                        "%d.%d.%d.%d",
                        (broadcast and 0xff),
                        (broadcast shr 8 and 0xff),
                        (broadcast shr 16 and 0xff),
                        (broadcast shr 24 and 0xff)
                    )

                    Log.i(
                        TAG,
                        "[getBroadcastAddress] successfully calculated WiFi broadcast address: $broadcastAddress"
                    )
                    return broadcastAddress
                }
            }

            // Fallback: iterate through network interfaces
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()

                // Down and loopback interfaces are skipped; the first IPv4 address on a remaining
                // interface that carries a broadcast address is returned.
                if (!networkInterface.isUp || networkInterface.isLoopback) {
                    continue
                }

                val addresses = networkInterface.interfaceAddresses
                for (address in addresses) {
                    if (address.address is Inet4Address) {
                        address.broadcast?.let {
                            val broadcastAddress = it.hostAddress
                            Log.i(
                                TAG,
                                "[getBroadcastAddress] successfully calculated broadcast address for ${networkInterface.name}: $broadcastAddress"
                            )
                            return broadcastAddress
                        }
                    }
                }
            }

            Log.i(
                TAG,
                "[getBroadcastAddress] broadcast address discovery failed, no valid interface found"
            )
        } catch (e: Exception) {
            Log.e(TAG, "[getBroadcastAddress] Exception occurred: ${e.message}")
        }

        return null
    }

    /**
     * Callback when the transmission state changes
     */
    fun onStateChanged(state: Int) {
        Log.i(TAG, "[onStateChanged] State: $state")
        // A state of 0 is reported as success; any other value is passed to the listener unchanged
        // as the error code.
        if (state == CODE_SUCCESS) {
            onResultListener?.invoke(Ret.success())
        } else {
            onResultListener?.invoke(Ret.error(state, "Error while sending profile"))
        }
    }

    fun prepare(ssid: String, password: String, bindingToken: String) {
        Log.i(
            TAG,
            "[prepare] ssid: $ssid, password: ***, bindingToken: ***"
        )
        this.ssid = ssid
        this.password = password
        this.bindingToken = bindingToken

        if (ssid.isNotEmpty() && bindingToken.isNotEmpty()) {
            prepared = true
        } else {
            prepared = false
        }

        // The native side receives the values even when prepared is false, so the non-empty rule
        // is enforced only by start.
        if (nativeTransmitter != 0L) {
            nativePrepare(nativeTransmitter, ssid, password, bindingToken)
        } else {
            Log.e(TAG, "[prepare] Native transmitter is null")
        }
        Log.i(TAG, "[prepare] Done")
    }

    fun start() {
        if (started) {
            Log.e(TAG, "[start] Already started")
            return
        }

        if (!prepared) {
            Log.e(TAG, "[start] Not prepared")
            onResultListener?.invoke(Ret.error(AccessPointTransportError.ERROR_NOT_PREPARED, "Not prepared"))
            return
        }

        Log.i(TAG, "[start] ...")

        // Set broadcast address before starting
        if (nativeTransmitter == 0L) {
            Log.e(TAG, "[start] Native transmitter is null")
            onResultListener?.invoke(Ret.error(AccessPointTransportError.ERROR_NOT_PREPARED, "Native transmitter not initialized"))
            return
        }

        // Looked up at start rather than in prepare, so it matches the network in use when sending
        // begins; when nothing is found the native side is given 0.0.0.0.
        val broadcastAddress = getBroadcastAddress()
        if (broadcastAddress != null) {
            Log.i(TAG, "[start] Setting broadcast address: $broadcastAddress")
            nativeSetBroadcastAddress(broadcastAddress)
        } else {
            Log.e(TAG, "[start] Failed to get broadcast address, using default")
            nativeSetBroadcastAddress("0.0.0.0")
        }

        // Set before nativeStart so stop and destroy treat the transmitter as running once the
        // native start has been issued.
        started = true
        nativeStart(nativeTransmitter)
        Log.i(TAG, "[start] Done")
    }

    fun stop() {
        if (!started) {
            Log.e(TAG, "[stop] Not started")
            return
        }

        Log.i(TAG, "[stop] ...")
        if (nativeTransmitter == 0L) {
            Log.e(TAG, "[stop] Native transmitter is null")
            return
        }
        started = false
        nativeStop(nativeTransmitter)
        Log.i(TAG, "[stop] Done")
    }

    /**
     * Replaces any earlier listener; results produced while no listener is set are dropped,
     * because each invocation uses a safe call.
     */
    fun listen(listener: (Ret) -> Unit) {
        onResultListener = listener
    }
}
