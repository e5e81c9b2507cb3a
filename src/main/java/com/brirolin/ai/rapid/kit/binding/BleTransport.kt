/*
 * Sends a binding profile to one BLE device addressed by MAC. The profile is built in native code
 * from a Wi-Fi name, password and bind token, and is written in 20-byte chunks to a GATT
 * characteristic. Callers set a listener and optional preferred characteristic UUIDs, call
 * prepare, then start. The GATT callback then requests a larger MTU, discovers services after a
 * short delay, picks a characteristic and writes one acknowledged chunk at a time. A connect
 * timer, a discovery timer and up to three delayed retries all run on a main-looper handler, and
 * results reach the caller through the listener as Ret values.
 */
package com.brirolin.ai.rapid.kit.binding

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.brirolin.ai.rapid.kit.Ret

/**
 * Instances are made through create; the id passed there is used as the MAC address for
 * getRemoteDevice.
 */
class BleTransport private constructor(private val mac: String, private val context: Context) {

    companion object {
        private const val TAG = "BleTransport"
        /**
         * Fixed chunk size in bytes for each characteristic write; it stays 20 even though a
         * 517-byte MTU is requested on connect, because the class never reads the negotiated MTU.
         */
        private const val MTU_SIZE = 20
        /**
         * On expiry the attempt is reported as failed with no retry, unlike the discovery timeout.
         */
        private const val CONNECT_TIMEOUT = 180000L // 3 minutes
        /**
         * Counted from the connected callback; on expiry the link is closed and the attempt goes
         * through retryConnection.
         */
        private const val SERVICE_DISCOVERY_TIMEOUT = 10000L // 10 seconds
        
        fun create(id: String, context: Context) = BleTransport(id, context)
        
        /**
         * JNI-backed builder of the byte array written to the device; the bytes it returns are
         * sent unchanged.
         */
        private external fun nativeCreateProfileWithHeader(wifi: String, pwd: String, bindToken: String): ByteArray
    }

    private val bluetoothManager: BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
    private var bluetoothGatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var pendingData: ByteArray? = null
    private val handler = Handler(Looper.getMainLooper())
    private var connectTimeoutRunnable: Runnable? = null
    /**
     * Retries made so far; retryConnection stops at 3, giving at most four connect attempts.
     * Nothing in the class resets it, so the count carries over across stop and start.
     */
    private var retryCount = 0
    private var onResultListener: ((Ret) -> Unit)? = null
    /**
     * Entries are compared with UUID.toString(), which is lowercase and hyphenated, so they must
     * use that exact form to match.
     */
    private var preferredCharacteristics: List<String>? = null
    private var serviceDiscoveryTimeoutRunnable: Runnable? = null

    /**
     * started gates connect and write, prepared gates start, connected is set once a
     * characteristic is chosen, and sent marks a finished transfer so a later disconnect is not
     * retried. stop clears all of these except prepared.
     */
    private var started = false
    private var prepared = false
    private var connected = false
    private var sent = false
    private var bindingProfile: ByteArray? = null
    /**
     * Index of the next chunk of pendingData; that chunk begins at currentPacketIndex * MTU_SIZE.
     */
    private var currentPacketIndex = 0

    private val gattCallback = object : BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.d(TAG, "[onConnectionStateChange] Status: $status, NewState: $newState")
            when (newState) {
                BluetoothGatt.STATE_CONNECTED -> {
                    Log.d(TAG, "[onConnectionStateChange] Connected")
                    // The connect timer no longer applies once connected; discovery gets its own
                    // 10 second timer instead.
                    stopConnectTimer()
                    bluetoothGatt = gatt
                    // The MTU result is not awaited; discovery is posted 500 ms later rather than
                    // chained to an MTU callback.
                    gatt.requestMtu(517)
                    startServiceDiscoveryTimer()
                    handler.postDelayed({
                        gatt.discoverServices()
                    }, 500)
                }
                BluetoothGatt.STATE_DISCONNECTED -> {
                    Log.d(TAG, "[onConnectionStateChange] Disconnected")
                    stopServiceDiscoveryTimer()
                    gatt.close()
                    // Only a drop with a non-success status during an active, unfinished transfer
                    // is retried; a clean disconnect, or one after sent, just clears state without
                    // notifying the listener.
                    if (started && !sent && status != BluetoothGatt.GATT_SUCCESS) {
                        retryConnection()
                    } else {
                        cleanupConnection()
                    }
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            stopServiceDiscoveryTimer()
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "[onServicesDiscovered] Service discovery failed: $status")
                retryConnection()
                return
            }
            Log.d(TAG, "[onServicesDiscovered] Services discovered: ${gatt.services.size}")
            val services = gatt.services
            if (services.isEmpty()) {
                Log.e(TAG, "[onServicesDiscovered] No services found")
                retryConnection()
                return
            }
            // Fallback used when no preferred UUID matches.
            var firstWritableChar: BluetoothGattCharacteristic? = null
            for (service in services) {
                Log.d(TAG, "[onServicesDiscovered] Service: ${service.uuid}")
                for (char in service.characteristics) {
                    val uuid = char.uuid.toString()
                    val properties = char.properties
                    Log.d(TAG, "[onServicesDiscovered] Characteristic: $uuid, Properties: $properties")
                    val isWritable = (properties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    val isReadable = (properties and BluetoothGattCharacteristic.PROPERTY_READ) != 0
                    val hasNotify = (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    // 记录第一个同时具有写、读、通知属性的特征值，作为备选
                    if (isWritable && isReadable && hasNotify && firstWritableChar == null) {
                        firstWritableChar = char
                    }
                    // A preferred match wins at once, even over a fallback already found, and
                    // starts the write without scanning the remaining services.
                    if (preferredCharacteristics != null && preferredCharacteristics!!.contains(uuid)) {
                        Log.d(TAG, "[onServicesDiscovered] Found preferred characteristic: $uuid")
                        writeCharacteristic = char
                        connected = true
                        write()
                        return
                    }
                }
            }
            // cleanupConnection clears writeCharacteristic before each new attempt, so this branch
            // runs whenever the loop ends without a preferred match.
            if (writeCharacteristic == null) {
                writeCharacteristic = firstWritableChar
                if (writeCharacteristic != null) {
                    Log.d(TAG, "[onServicesDiscovered] Using first writable characteristic with read and notify")
                    connected = true
                    write()
                } else {
                    Log.e(TAG, "[onServicesDiscovered] No writable characteristic found")
                    retryConnection()
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Each acknowledged write advances to the next chunk, so chunks go out strictly one at
            // a time.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "[onCharacteristicWrite] Packet ${currentPacketIndex + 1} written successfully")
                currentPacketIndex++
                writeNextPacket()
            } else {
                // A failed write abandons the transfer but leaves the connection open; the
                // listener gets ERROR_SENT_TIMEOUT.
                Log.e(TAG, "[onCharacteristicWrite] Write failed: $status")
                pendingData = null
                currentPacketIndex = 0
                onResultListener?.invoke(Ret.error(BleTransportError.ERROR_SENT_TIMEOUT, "Write failed: $status"))
            }
        }
    }

    /**
     * Resets per-connection state and timers, but not the lifecycle flags, retryCount or the
     * listener. It does not close the GATT; every caller disconnects or closes it first.
     */
    private fun cleanupConnection() {
        Log.d(TAG, "[cleanupConnection] Cleaning up connection")
        stopConnectTimer()
        stopServiceDiscoveryTimer()
        bluetoothGatt = null
        writeCharacteristic = null
        pendingData = null
        currentPacketIndex = 0
    }

    @SuppressLint("MissingPermission")
    private fun connect() {
        // Also stops retries posted before stop from reconnecting after the caller has stopped.
        if (!started) return

        Log.d(TAG, "[connect] ...")

        if (!hasBluetoothPermissions()) {
            Log.e(TAG, "[connect] Missing Bluetooth permissions")
            // Missing permissions, a missing adapter and a bad address are all reported with the
            // ERROR_CONNECT_TIMEOUT code and are not retried.
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_CONNECT_TIMEOUT, "Missing Bluetooth permissions"))
            return
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            Log.e(TAG, "[connect] Bluetooth not available or not enabled")
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_CONNECT_TIMEOUT, "Bluetooth not available"))
            return
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address; that case falls
        // through to the device-not-found report below.
        val device = try {
            bluetoothAdapter.getRemoteDevice(mac)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "[connect] Invalid MAC address: $mac")
            null
        }

        if (device == null) {
            Log.e(TAG, "[connect] Device not found")
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_CONNECT_TIMEOUT, "Device not found"))
            return
        }

        // The timer starts before connectGatt, so an attempt that never yields a state callback
        // still ends in a timeout report.
        startConnectTimer()
        // autoConnect is false, so this is a direct connection attempt to the given address.
        bluetoothGatt = device.connectGatt(context, false, gattCallback)
    }

    @SuppressLint("MissingPermission")
    private fun handleConnectTimeout() {
        Log.e(TAG, "[handleConnectTimeout] Connection timeout occurred")
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        
        onResultListener?.invoke(Ret.error(BleTransportError.ERROR_CONNECT_TIMEOUT, "Connect timeout"))
        cleanupConnection()
    }

    @SuppressLint("MissingPermission")
    private fun handleServiceDiscoveryTimeout() {
        Log.e(TAG, "[handleServiceDiscoveryTimeout] Service discovery timeout occurred")
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        cleanupConnection()
        retryConnection()
    }

    /**
     * On API 31 and later, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are required; earlier versions
     * need BLUETOOTH, BLUETOOTH_ADMIN and fine location, all granted.
     */
    private fun hasBluetoothPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    @SuppressLint("MissingPermission")
    private fun retryConnection() {
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        cleanupConnection()
        // Trace: the first failure raises the count to 1, the second to 2 and the third to 3, so
        // the fourth failed attempt lands here and the listener gets the final error.
        if (retryCount >= 3) {
            Log.e(TAG, "[retryConnection] Max retries reached")
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_CONNECT_TIMEOUT, "Connect timeout after retries"))
            return
        }
        retryCount++
        Log.d(TAG, "[retryConnection] Retrying connection (attempt $retryCount)")
        // Reconnects after 2 seconds on the main looper; connect re-checks started, so a stop in
        // between cancels it.
        handler.postDelayed({ connect() }, 2000)
    }

    private fun startConnectTimer() {
        // Removing any earlier runnable first keeps at most one connect timeout pending.
        stopConnectTimer()
        connectTimeoutRunnable = Runnable { 
            Log.e(TAG, "[startConnectTimer] Connection timeout")
            handleConnectTimeout()
        }
        handler.postDelayed(connectTimeoutRunnable!!, CONNECT_TIMEOUT)
    }

    private fun startServiceDiscoveryTimer() {
        stopServiceDiscoveryTimer()
        serviceDiscoveryTimeoutRunnable = Runnable { 
            Log.e(TAG, "[startServiceDiscoveryTimer] Service discovery timeout")
            handleServiceDiscoveryTimeout()
        }
        handler.postDelayed(serviceDiscoveryTimeoutRunnable!!, SERVICE_DISCOVERY_TIMEOUT)
    }

    private fun stopConnectTimer() {
        connectTimeoutRunnable?.let { handler.removeCallbacks(it) }
        connectTimeoutRunnable = null
    }

    private fun stopServiceDiscoveryTimer() {
        serviceDiscoveryTimeoutRunnable?.let { handler.removeCallbacks(it) }
        serviceDiscoveryTimeoutRunnable = null
    }

    /**
     * Starts a transfer once a characteristic is chosen; resetting the index means every attempt
     * resends the whole profile from byte 0.
     */
    @SuppressLint("MissingPermission")
    private fun write() {
        if (!started) {
            Log.d(TAG, "[write] Not started")
            return
        }
        if (!connected) {
            Log.e(TAG, "[write] Not connected")
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_CONNECT_TIMEOUT, "Not connected"))
            return
        }
        // stop nulls bindingProfile while prepared stays true, so a restart without a new prepare
        // connects and then fails here.
        if (bindingProfile == null) {
            Log.e(TAG, "[write] Not prepared")
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_NOT_PREPARED, "binding profile not ready"))
            return
        }
        Log.d(TAG, "[write] ...")
        pendingData = bindingProfile
        currentPacketIndex = 0
        writeNextPacket()
    }

    @SuppressLint("MissingPermission")
    private fun writeNextPacket() {
        val gatt = bluetoothGatt
        val char = writeCharacteristic
        val data = pendingData
        // If state was already cleared, the write ends with only a log and the listener is not
        // called.
        if (gatt == null || char == null || data == null) {
            Log.e(TAG, "[writeNextPacket] Write aborted: Missing gatt, characteristic, or data")
            return
        }
        // For a 45-byte profile, indexes 0, 1 and 2 write bytes 0-19, 20-39 and 40-44; index 3
        // gives start 60, which ends the transfer with success.
        val start = currentPacketIndex * MTU_SIZE
        if (start >= data.size) {
            Log.d(TAG, "[writeNextPacket] Write completed: All packets sent")
            pendingData = null
            currentPacketIndex = 0
            sent = true
            onResultListener?.invoke(Ret.success())
            return
        }
        val end = minOf(start + MTU_SIZE, data.size)
        val packet = data.copyOfRange(start, end)
        Log.d(TAG, "[writeNextPacket] Writing packet ${currentPacketIndex + 1} size: ${packet.size}")
        char.value = packet
        // A false return means the stack did not accept the write, so the transfer is abandoned
        // here with ERROR_SENT_TIMEOUT.
        if (!gatt.writeCharacteristic(char)) {
            Log.e(TAG, "[writeNextPacket] Write not accepted")
            pendingData = null
            currentPacketIndex = 0
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_SENT_TIMEOUT, "Write not accepted"))
        }
    }

    /**
     * prepared becomes true only with a non-empty ssid and token, but the profile is built for any
     * input. Once set, prepared is never cleared.
     */
    fun prepare(ssid: String, password: String, bindingToken: String) {
        Log.d(TAG, "[prepare] ssid: $ssid, password: ***, bindingToken: ***")
        if (ssid.isNotEmpty() && bindingToken.isNotEmpty()) {
            prepared = true
        }
        bindingProfile = nativeCreateProfileWithHeader(ssid, password, bindingToken)
        Log.d(TAG, "[prepare] binding profile ready, length: ${bindingProfile?.size ?: 0}")
    }

    /**
     * Requires an earlier prepare with a non-empty ssid and token; a second call while started is
     * ignored.
     */
    fun start() {
        if (started) {
            Log.d(TAG, "[start] Already started")
            return
        }
        if (!prepared) {
            Log.e(TAG, "[start] Not prepared")
            onResultListener?.invoke(Ret.error(BleTransportError.ERROR_NOT_PREPARED, "binding profile not ready"))
            return
        }
        started = true
        connect()
        Log.d(TAG, "[start] Done")
    }

    @SuppressLint("MissingPermission")
    fun stop() {
        if (!started) {
            Log.d(TAG, "[stop] Not started")
            return
        }
        Log.d(TAG, "[stop] ...")
        started = false
        connected = false
        sent = false
        bindingProfile = null
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        stopConnectTimer()
        stopServiceDiscoveryTimer()
        cleanupConnection()
        Log.d(TAG, "[stop] Done")
    }

    /**
     * Replaces the whole preferred list; the new list takes effect at the next service discovery.
     */
    fun setCharacteristics(characteristics: List<String>) {
        preferredCharacteristics = characteristics
    }

    /**
     * Only one listener is kept; it is called from GATT callbacks and from runnables posted to the
     * main looper.
     */
    fun setListener(listener: (Ret) -> Unit) {
        onResultListener = listener
    }
}
