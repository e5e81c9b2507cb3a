/*
 * Manages one Android BLE central session: scanning for nearby devices, connecting to one device
 * by MAC address, finding a writable characteristic, and writing byte arrays to it in fixed-size
 * packets. A connection moves through a chain of callbacks and delayed tasks: connect, then
 * connectGatt, then onConnectionStateChange, then service discovery after a delay, then
 * onServicesDiscovered, then characteristic selection, then the listener is told the result. Any
 * failure along the way feeds into retryConnection, which tears the GATT down and reconnects after
 * a pause, until the overall connect timer ends the attempt with a false result. Timers and
 * retries run on separate main-looper Handlers, and mutable flags coordinate the flows:
 * isConnecting, isWriting, isDiscovering, isActiveDisconnecting and isCleaningUp. prepare() must
 * run before any method that touches the adapter or scanner, because both are lateinit.
 */
package com.brirolin.ai.rapid_kit

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import com.brirolin.ai.rapid.kit.Logging

/**
 * Callers hold one instance per session; the activity is the Context for permission checks and
 * connectGatt.
 */
class RapidKitBleContext {
    companion object {
        private const val TAG = "_BleContext_"
        /**
         * Pause between a full teardown in retryConnection and the next connectInternal call.
         */
        private const val RETRY_DELAY = 3000L
        /**
         * Covers the whole write, not each packet: every packet of one write() call must be
         * acknowledged within 10 s of the call.
         */
        private const val WRITE_TIMEOUT = 10000L
        /**
         * Bytes sent per writeCharacteristic call; a 45-byte payload goes out as packets of 20, 20
         * and 5 bytes.
         */
        private const val PACKET_LENGTH = 20

        // BLE 连接时间
        private const val CONNECT_TIMEOUT = 180000L
        
        // GATT 错误码常量
        private const val GATT_ERROR = 133        // 设备忙或无响应
        /**
         * Of these status codes, only GATT_INTERNAL_ERROR changes behaviour (in
         * onConnectionStateChange); the rest only choose the log text in getGattStatusDescription.
         */
        private const val GATT_INTERNAL_ERROR = 257  // 内部错误
        private const val GATT_CONN_TIMEOUT = 8   // 连接超时
        private const val GATT_CONN_TERMINATE_PEER_USER = 22  // 用户主动断开
        private const val GATT_CONN_TERMINATE_LOCAL_HOST = 19  // 本地主机断开
        private const val GATT_CONN_FAIL_ESTABLISH = 62  // 连接建立失败
        private const val GATT_SUCCESS = 0        // 成功
        private const val GATT_INVALID_HANDLE = 1     // 无效句柄
        private const val GATT_READ_NOT_PERMIT = 2    // 读取不允许
        private const val GATT_WRITE_NOT_PERMIT = 3   // 写入不允许
        private const val GATT_INSUFFICIENT_AUTHENTICATION = 5  // 认证不足
        private const val GATT_REQUEST_NOT_SUPPORTED = 6        // 请求不支持
        private const val GATT_INVALID_OFFSET = 7               // 无效偏移
        private const val GATT_INVALID_ATTRIBUTE_LENGTH = 13    // 无效属性长度
        private const val GATT_INSUFFICIENT_ENCRYPTION = 15     // 加密不足
        
        /**
         * Turns a GATT callback status into readable text for logGattError; an unlisted code such
         * as 34 becomes "Unknown error (34)".
         */
        private fun getGattStatusDescription(status: Int): String {
            return when (status) {
                GATT_SUCCESS -> "Success"
                GATT_INVALID_HANDLE -> "Invalid handle"
                GATT_READ_NOT_PERMIT -> "Read not permitted"
                GATT_WRITE_NOT_PERMIT -> "Write not permitted"
                GATT_INSUFFICIENT_AUTHENTICATION -> "Authentication failed"
                GATT_REQUEST_NOT_SUPPORTED -> "Request not supported"
                GATT_INVALID_OFFSET -> "Invalid offset"
                GATT_INVALID_ATTRIBUTE_LENGTH -> "Invalid attribute length"
                GATT_INSUFFICIENT_ENCRYPTION -> "Insufficient encryption"
                GATT_CONN_TIMEOUT -> "Connection timeout"
                GATT_CONN_TERMINATE_PEER_USER -> "Remote device terminated connection"
                GATT_CONN_TERMINATE_LOCAL_HOST -> "Local host terminated connection"
                GATT_CONN_FAIL_ESTABLISH -> "Failed to establish connection"
                GATT_ERROR -> "Connection rejected or device unreachable"
                GATT_INTERNAL_ERROR -> "System Bluetooth stack internal error"
                else -> "Unknown error ($status)"
            }
        }

        // 服务发现相关常量
        private const val SERVICE_DISCOVERY_TIMEOUT = 10000L  // 服务发现超时时间
        /**
         * Counts total discovery attempts per connection: attempts 1, 2 and 3 run, and the third
         * failure makes retryServiceDiscovery fall back to retryConnection.
         */
        private const val MAX_SERVICE_DISCOVERY_RETRIES = 3   // 服务发现最大重试次数
        private const val SERVICE_DISCOVERY_RETRY_DELAY = 2000L  // 服务发现重试延迟

        /**
         * Wait between a successful connection callback and the first discoverServices call.
         */
        private const val SERVICE_DISCOVERY_INITIAL_DELAY = 5000L  // 连接成功后开始服务发现的延迟时间
        private const val GATT_ERROR_RETRY_DELAY = 3000L  // 错误重试延迟
        /**
         * Wait after onServicesDiscovered reports success before the service list is read and
         * searched.
         */
        private const val SERVICE_CHECK_DELAY = 1000L     // 服务发现后检查延迟
    }

    /**
     * Used as the Context for ContextCompat permission checks and for connectGatt.
     */
    private val activity: Activity

    constructor(activity: Activity) {
        this.activity = activity
    }

    // BLE
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Assigned only in prepare() and resetBluetoothAdapter(); if the adapter returns no scanner,
     * this stays uninitialized and startDiscovery/stopDiscovery throw on access.
     */
    private lateinit var bluetoothLeScanner: BluetoothLeScanner

    /**
     * 连接相关数据
     */
    private var targetDeviceMacAddress: String? = null
    /**
     * True from connect() until notifyConnectionSuccess or cleanupConnection; while true, further
     * connect() calls return without ever calling their listener.
     */
    private var isConnecting = false
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Receives exactly one result per successful flow: true from notifyConnectionSuccess, which
     * then clears it, or false from cleanupConnection(true).
     */
    private var connectListener: Consumer<Boolean>? = null
    private var retryCount: Int = 0
    /**
     * A non-null value is what marks the link as usable; isConnected and writeNextPacket both
     * depend on it, and every teardown path resets it to null.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Set by disconnect() so that the resulting STATE_DISCONNECTED callback does not start a
     * reconnect; connect() clears it again.
     */
    private var isActiveDisconnecting = false
    /**
     * Set only for the length of ensureConnectionCleanup; connectInternal and the delayed retry
     * task skip their work while it is true.
     */
    private var isCleaningUp = false
    /**
     * Entries are compared with characteristic.uuid.toString(), which yields the lowercase
     * hyphenated UUID form, so entries must match that text exactly.
     */
    private var preferWriteCharacteristicsList: List<String>? = null

    /**
     * 写入相关数据
     */
    private var isWriting = false
    private var writeData: ByteArray? = null
    /**
     * Offset of the next unsent byte in writeData; it advances only after the stack accepts a
     * packet.
     */
    private var writeIndex = 0
    private var writeListener: Consumer<Boolean>? = null

    /**
     * 搜索相关数据
     */
    private var isDiscovering = false
    /**
     * Deduplicated by address in scanCallback, and nearbyDevices() hands out this same set, so
     * callers see it grow while scanning and emptied by the next startDiscovery.
     */
    private val discoveredDevices = mutableSetOf<BleDevice>()
    private val scanCallback: ScanCallback = object : ScanCallback() {
        // Results that arrive after stopDiscovery are dropped; a device without a name is stored
        // with an empty name, and only the first sighting of each address is kept.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            if (!isDiscovering) return
            val device = result.device
            val name = device.name ?: ""
            val address = device.address
            if (discoveredDevices.any { it.address == address }) return
            log("[Discovery] New device found - Name: $name, Address: $address")
            discoveredDevices.add(BleDevice(name, address))
        }
    }

    /**
     * 超时处理
     */
    private val connectTimeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Each Handler here posts to the main looper and is kept separate, so
     * removeCallbacksAndMessages(null) on one cancels only its own kind of task; this one holds
     * the per-attempt discovery timeout, which is cleared when discovery succeeds.
     */
    private val serviceDiscoveryTimeoutHandler = Handler(Looper.getMainLooper())

    /**
     * 写入相关 Handler
     */
    private val writeTimeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Write acknowledgements are re-posted here, so packet sequencing, the write timeout and
     * cleanupWrite all run on the main thread.
     */
    private val writePacketHandler = Handler(Looper.getMainLooper())

    /**
     * 重试机制
     */
    private val retryHandler = Handler(Looper.getMainLooper())

    /**
     * 服务发现重试机制
     */
    private var serviceDiscoveryRetryCount: Int = 0
    /**
     * Carries the initial delayed discovery start, the post-discovery service check and discovery
     * retries; it is cleared on disconnect and teardown so stale tasks do not act on a closed
     * GATT.
     */
    private val serviceDiscoveryHandler = Handler(Looper.getMainLooper())

    // 重连相关的 Handler
    private val retryConnectHandler = Handler(Looper.getMainLooper())

    // 同步锁
    private val gattLock = Object()

    private val gattCallback = object : BluetoothGattCallback() {
        // On a successful connect, the cached attributes are refreshed and discovery is scheduled;
        // a connect that reports an error status triggers retryConnection. On disconnect, pending
        // discovery is cancelled and, unless disconnect() started it, a reconnect follows, with
        // the adapter re-fetched first on status 257.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        log("[Connection] Success - Starting service discovery in ${SERVICE_DISCOVERY_INITIAL_DELAY}ms")
                        refreshDeviceCache(gatt)
                        serviceDiscoveryHandler.removeCallbacksAndMessages(null)
                        serviceDiscoveryHandler.postDelayed({
                            // The field is read when the delayed task runs rather than using the
                            // callback's gatt, so if a teardown cleared it during the 5 s wait,
                            // the flow reconnects instead.
                            val currentGatt = bluetoothGatt
                            if (currentGatt != null) {
                                startServiceDiscovery(currentGatt)
                            } else {
                                log("[Connection] No available GATT instance")
                                retryConnection()
                            }
                        }, SERVICE_DISCOVERY_INITIAL_DELAY)
                    } else {
                        logGattError("Connection", status)
                        retryConnection()
                    }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    serviceDiscoveryHandler.removeCallbacksAndMessages(null)
                    if (!isActiveDisconnecting) {
                        if (status == GATT_INTERNAL_ERROR) {
                            log("[Connection] Internal error detected - Resetting Bluetooth adapter")
                            // 当出现系统内部错误时，尝试重置蓝牙
                            resetBluetoothAdapter()
                        }
                        retryConnection()
                    } else {
                        log("[Connection] Active disconnection completed")
                    }
                }
            }
        }

        // A success status only cancels the timeout and defers the check by SERVICE_CHECK_DELAY; a
        // failure status refreshes the cache and counts as a failed discovery attempt through
        // retryServiceDiscovery.
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log("[ServiceDiscovery] Services discovered successfully")
                serviceDiscoveryTimeoutHandler.removeCallbacksAndMessages(null)
                
                serviceDiscoveryHandler.postDelayed({
                    val services = gatt?.services
                    log("[ServiceDiscovery] Found ${services?.size ?: 0} services")
                    
                    // An empty service list counts as a failed attempt; both branches retry, and
                    // the refresh result only changes the log line.
                    if (services.isNullOrEmpty()) {
                        // 如果服务列表为空，重试服务发现
                        log("[ServiceDiscovery] No services found - Retrying discovery")
                        gatt?.let { 
                            if (refreshDeviceCache(it)) {
                                retryServiceDiscovery(it)
                            } else {
                                log("[ServiceDiscovery] Cache refresh failed - Retrying discovery")
                                retryServiceDiscovery(it)
                            }
                        }
                    } else {
                        // 服务发现成功，进行特性发现
                        discoverWriteCharacteristic()
                    }
                }, SERVICE_CHECK_DELAY)
                
            } else {
                logGattError("Service discovery", status)
                gatt?.let {
                    refreshDeviceCache(it)
                    retryServiceDiscovery(it)
                }
            }
        }

        // Each acknowledged packet triggers the next, so only one characteristic write is
        // outstanding at a time; any error status ends the whole write with false.
        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            writePacketHandler.post {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    log("[Write] Packet ${writeIndex / PACKET_LENGTH + 1} written successfully")
                    writeNextPacket()
                } else {
                    logGattError("Characteristic write", status)
                    writeListener?.accept(false)
                    cleanupWrite()
                }
            }
        }
    }

    /**
     * 设备发现
     */
    fun nearbyDevices(): Set<BleDevice> {
        // Returns the live backing set, not a snapshot.
        return discoveredDevices
    }

    /**
     * 准备使用 BLE
     */
    fun prepare() {
        // 初始化 BLE
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // The scanner can be null, for example while Bluetooth is off; in that case the lateinit
        // field is left unset.
        bluetoothAdapter.bluetoothLeScanner?.let { bluetoothLeScanner = it }
    }

    /**
     * 蓝牙是否可用
     */
    fun isBluetoothEnabled(): Boolean {
        // Requires prepare() first, since bluetoothAdapter is lateinit.
        val enabled = bluetoothAdapter.isEnabled
        log("[Bluetooth] Adapter state: ${if (enabled) "enabled" else "disabled"}")
        return enabled
    }

    /**
     * 开始搜索
     */
    @SuppressLint("MissingPermission")
    fun startDiscovery() {
        // Calls made while already scanning are ignored. Starting clears earlier results; the scan
        // has no filters or timeout and runs until stopDiscovery.
        if (isDiscovering) return
        log("[Discovery] Starting device discovery")
        isDiscovering = true
        discoveredDevices.clear()
        bluetoothLeScanner.startScan(scanCallback)
    }

    /**
     * 停止搜索
     */
    @SuppressLint("MissingPermission")
    fun stopDiscovery() {
        if (!isDiscovering) return
        log("[Discovery] Stopping device discovery")
        isDiscovering = false
        bluetoothLeScanner.stopScan(scanCallback)
    }

    /**
     * 蓝牙权限是否已打开
     */
    fun permissionGranted(): Boolean {
        // Only checks permissions and never requests them: Android 12 (API 31) and later need both
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT, while older versions need ACCESS_FINE_LOCATION.
        val permissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
             ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
        } else {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
        log("[Permission] Bluetooth permission state: ${if (permissionGranted) "granted" else "denied"}")
        return permissionGranted
    }

    /**
     * 是否已连接指定 BLE
     */
    fun isConnected(macAddress: String): Boolean {
        // Returns false while a connection or reconnect is still in progress, because
        // writeCharacteristic is only set once a characteristic has been chosen.
        return macAddress == targetDeviceMacAddress && writeCharacteristic != null
    }

    /**
     * 主动断开连接
     */
    fun disconnect() {
        // The connect timer is cancelled first so it cannot later report false. Because
        // cleanupConnection runs with notifyResult false, a pending connect listener is not called
        // and the target address is kept.
        log("[Disconnect] Initiating active disconnection")
        connectTimeoutHandler.removeCallbacksAndMessages(null)  // 清除超时处理
        synchronized(gattLock) {
            isActiveDisconnecting = true
            disconnectInternal()
            cleanupConnection()
        }
    }

    /**
     * 连接指定 BLE
     * @param macAddress 指定 BLE 设备Mac地址
     * @param characteristicsList 优先使用的写特征 UUID 列表，可空
     * @param listener 连接结果监听器
     */
    fun connect(macAddress: String,
                characteristicsList: List<String>?,
                listener: Consumer<Boolean>?) {
        // A duplicate call is dropped silently, so its listener is never invoked.
        if (isConnecting) {
            log("[Connect] Aborted - Connection already in progress")
            return
        }

        log("[Connect] Initiating connection to device: $macAddress")
        isActiveDisconnecting = false
        isConnecting = true
        retryCount = 0
        writeCharacteristic = null
        connectListener = listener
        preferWriteCharacteristicsList = characteristicsList

        log("[Connect] Preferred write characteristics list: $preferWriteCharacteristicsList")

        targetDeviceMacAddress = macAddress
        // The timer is started once here and spans every retry; after CONNECT_TIMEOUT without
        // success, handleConnectTimeout reports false to the listener.
        startConnectTimer()  // 启动连接超时计时器
        connectInternal()
    }

    /**
     * 写数据到 BLE
     * @param data 要写入的数据
     * @param listener 写入结果监听器
     */
    fun write(data: ByteArray, listener: Consumer<Boolean>?) {
        // A concurrent write is rejected at once with false. Connection state is not checked here;
        // writeNextPacket fails the write if no characteristic is set.
        if (isWriting) {
            log("[Write] Aborted - Write operation already in progress")
            listener?.accept(false)
            return
        }
        log("[Write] Starting write operation - Data length: ${data.size}")
        isWriting = true
        writeData = data
        writeIndex = 0
        writeListener = listener

        // Stale packet tasks and any earlier timeout are cleared before the single timeout for
        // this write is armed.
        writePacketHandler.removeCallbacksAndMessages(null)
        writeTimeoutHandler.removeCallbacksAndMessages(null)
        writeTimeoutHandler.postDelayed({
            log("[Write] Operation timeout")
            writeListener?.accept(false)
            cleanupWrite()
        }, WRITE_TIMEOUT)
        
        writeNextPacket()
    }

    /**
     * 清理写入相关数据
     */
    private fun cleanupWrite() {
        // Does not call writeListener; callers that need to report a result do so before calling
        // this, since the listener reference is cleared here.
        isWriting = false
        writeData = null
        writeIndex = 0
        writeListener = null
        writeTimeoutHandler.removeCallbacksAndMessages(null)
        writePacketHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 写入下一包数据
     */
    @SuppressLint("MissingPermission")
    private fun writeNextPacket() {
        // The local copy lets the null check smart-cast for the rest of the method.
        val writeData = this.writeData
        if (writeData == null || writeCharacteristic == null) {
            log("[Write] Aborted - Missing data or characteristic")
            writeListener?.accept(false)
            cleanupWrite()
            return
        }

        // Success is reported once the offset reaches the end; an empty array succeeds at once
        // with no GATT write, provided a characteristic is set.
        if (writeIndex >= writeData.size) {
            log("[Write] Completed - All packets sent successfully")
            writeListener?.accept(true)
            cleanupWrite()
            return
        }

        // Takes at most PACKET_LENGTH bytes from the offset: for 45 bytes the offsets go 0, 20,
        // 40, giving lengths 20, 20 and 5, and then 45 ends the write.
        val length = Math.min(PACKET_LENGTH, writeData.size - writeIndex)
        val data = writeData.copyOfRange(writeIndex, writeIndex + length)
        
        log("[Write] Sending packet ${writeIndex / PACKET_LENGTH + 1} - Size: $length")
        
        writeCharacteristic?.value = data
        
        val gatt = bluetoothGatt
        // The offset advances only when the stack accepts the request; the next packet is sent
        // from onCharacteristicWrite, not from a loop here.
        if (gatt != null && gatt.writeCharacteristic(writeCharacteristic)) {
            writeIndex += length
        } else {
            log("[Write] Failed - Unable to write characteristic")
            writeListener?.accept(false)
            cleanupWrite()
        }
    }

    /**
     * 启动服务发现
     */
    @SuppressLint("MissingPermission")
    private fun startServiceDiscovery(gatt: BluetoothGatt) {
        // Resets the attempt count for a new connection; retries call
        // startServiceDiscoveryInternal directly so the count carries over.
        serviceDiscoveryRetryCount = 0
        startServiceDiscoveryInternal(gatt)
    }

    @SuppressLint("MissingPermission")
    private fun startServiceDiscoveryInternal(gatt: BluetoothGatt) {
        // Each attempt re-arms the 10 s discovery timeout before calling discoverServices.
        startServiceDiscoveryTimer()
        log("[ServiceDiscovery] Starting discovery (Attempt ${serviceDiscoveryRetryCount + 1})")
        gatt.discoverServices()
    }

    /**
     * 启动连接定时器
     */
    private fun startConnectTimer() {
        // Any earlier timer is removed, so only one overall connect deadline is pending.
        connectTimeoutHandler.removeCallbacksAndMessages(null)
        connectTimeoutHandler.postDelayed({
            log("[Connect] Connection timeout reached")
            handleConnectTimeout()
        }, CONNECT_TIMEOUT)
    }

    /**
     * 启动服务发现定时器
     */
    private fun startServiceDiscoveryTimer() {
        // Replaces any pending discovery timeout, so only the latest attempt's deadline can fire.
        serviceDiscoveryTimeoutHandler.removeCallbacksAndMessages(null)
        serviceDiscoveryTimeoutHandler.postDelayed({
            log("[ServiceDiscovery] Discovery timeout reached")
            handleServiceDiscoveryTimeout()
        }, SERVICE_DISCOVERY_TIMEOUT)
    }

    /**
     * 清理连接相关资源
     */
    @SuppressLint("MissingPermission")
    private fun cleanupConnection(notifyResult: Boolean = false) {
        // Drops the GATT reference without closing it; disconnect() and handleConnectTimeout close
        // it through disconnectInternal beforehand. The connect timer is not cancelled here.
        synchronized(gattLock) {
            log("[Cleanup] Starting connection cleanup (notifyResult: $notifyResult)")
            isConnecting = false
            writeCharacteristic = null
            bluetoothGatt = null
            
            serviceDiscoveryTimeoutHandler.removeCallbacksAndMessages(null)
            serviceDiscoveryHandler.removeCallbacksAndMessages(null)
            retryHandler.removeCallbacksAndMessages(null)
            retryConnectHandler.removeCallbacksAndMessages(null)
            cleanupWrite()
            
            // notifyResult marks a final failure: the target is forgotten and the listener gets
            // false. Without it, the address stays and the listener is kept.
            if (notifyResult) {
                log("[Cleanup] Clearing device information")
                targetDeviceMacAddress = null
                preferWriteCharacteristicsList = null
                connectListener?.accept(false)
            }
            log("[Cleanup] Connection cleanup completed")
        }
    }

    /**
     * 内部使用的连接方法
     */
    @SuppressLint("MissingPermission")
    private fun connectInternal() {
        // Holds gattLock; Java monitors are re-entrant, so the nested synchronized
        // cleanupConnection calls below do not block.
        synchronized(gattLock) {
            if (isCleaningUp) {
                log("[BLE] 清理过程中无法连接")
                return
            }

            // With no target address, the attempt ends as a final failure.
            val macAddress = targetDeviceMacAddress ?: run {
                log("[BLE] 无法连接 - 设备地址为空")
                cleanupConnection(true)
                return
            }

            try {
                // 每次重连都创建新的 GATT 连接
                bluetoothGatt?.close()
                val device = bluetoothAdapter.getRemoteDevice(macAddress)
                bluetoothGatt = device.connectGatt(
                    activity,
                    false,
                    gattCallback,
                    BluetoothDevice.TRANSPORT_LE
                )
                // Priority is requested right after connectGatt returns; its boolean result is
                // ignored.
                bluetoothGatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                
                log("[BLE] 开始连接: GATT = $bluetoothGatt")
            } catch (e: Exception) {
                log("[BLE] 创建GATT连接失败")
                // Notifies no one and keeps the target address; the still-pending connect timer
                // later reports false through handleConnectTimeout.
                cleanupConnection()
            }
        }
    }

    /**
     * 内部使用的断开方法
     */
    @SuppressLint("MissingPermission")
    private fun disconnectInternal() {
        // disconnect() is followed by a 100 ms blocking sleep on the calling thread before
        // close(); any exception is logged, and the reference is cleared either way.
        bluetoothGatt?.let { gatt ->
            try {
                gatt.disconnect()
                Thread.sleep(100) // 确保断开连接完成
                gatt.close()
                log("[Disconnect] GATT connection closed")
            } catch (e: Exception) {
                log("[Disconnect] Error during disconnection")
            }
        }
        bluetoothGatt = null
    }

    /**
     * 特征发现
     */
    @SuppressLint("MissingPermission")
    private fun discoverWriteCharacteristic() {
        // Works from the current bluetoothGatt; an empty or missing service list sends the flow
        // back to retryConnection.
        val services = bluetoothGatt?.services
        log("[CharacteristicDiscovery] Services status - Available: ${services != null}, Count: ${services?.size ?: 0}")
        // 确认服务已经发现
        if (services.isNullOrEmpty()) {
            log("[CharacteristicDiscovery] No services found - Retrying connection")
            retryConnection()
            return
        }

        log("[CharacteristicDiscovery] Processing ${services.size} services")

        var firstWriteCharacteristic: BluetoothGattCharacteristic? = null
        for (service in services) {
            val serviceUuid = service.uuid
            val isPrimary = service.type == BluetoothGattService.SERVICE_TYPE_PRIMARY
            log("[CharacteristicDiscovery] Service - UUID: $serviceUuid, Primary: $isPrimary")

            for (characteristic in service.characteristics) {
                val characteristicUuid = characteristic.uuid.toString()
                val properties = characteristic.properties
                log("[CharacteristicDiscovery] Characteristic - UUID: $characteristicUuid, Properties: $properties")

                // Only characteristics with PROPERTY_WRITE are considered. A preferred UUID wins
                // at once even without READ or NOTIFY; otherwise the first one, in service order,
                // that also has READ and NOTIFY is remembered as the fallback.
                if ((properties and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    // 检查是否同时具备 READ 和 NOTIFY 权限，记录第一个符合条件的特征
                    if ((properties and BluetoothGattCharacteristic.PROPERTY_READ) > 0 &&
                        (properties and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 &&
                        (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        log("[CharacteristicDiscovery] Found PROPERTY_READ, PROPERTY_WRITE, PROPERTY_NOTIFY characteristic: $characteristicUuid")
                        if (firstWriteCharacteristic == null) {
                            firstWriteCharacteristic = characteristic
                        }
                    }

                    // 优先使用指定的写特征
                    if (preferWriteCharacteristicsList?.contains(characteristicUuid) == true) {
                        log("[CharacteristicDiscovery] Found preferred characteristic: $characteristicUuid")
                        writeCharacteristic = characteristic
                        notifyConnectionSuccess()
                        return
                    }
                }
            }
        }

        // If the search finds neither a preferred match nor a READ+WRITE+NOTIFY characteristic,
        // the whole connection is retried.
        if (writeCharacteristic == null && firstWriteCharacteristic != null) {
            log("[CharacteristicDiscovery] Using first writable characteristic: ${firstWriteCharacteristic.uuid}")
            writeCharacteristic = firstWriteCharacteristic
            notifyConnectionSuccess()
        } else {
            log("[CharacteristicDiscovery] No writable characteristic found")
            retryConnection()
        }
    }

    /**
     * 通知连接成功
     */
    private fun notifyConnectionSuccess() {
        // Cancels the overall deadline and clears the listener before calling it, so a later
        // cleanupConnection(true) cannot also report false. Reconnects after this point run with
        // no listener and no deadline.
        log("[NotifyConnectionSuccess] Notifying connection success ============")
        connectTimeoutHandler.removeCallbacksAndMessages(null)  // 清除超时
        isConnecting = false
        val listener = connectListener
        connectListener = null
        listener?.accept(true)
    }

    /**
     * 处理连接超时
     */
    private fun handleConnectTimeout() {
        // Closes the GATT first, then performs the final failure cleanup, which reports false.
        log("[Connect] Handling connection timeout")
        disconnectInternal()
        cleanupConnection(true)
    }

    /**
     * 处理服务发现超时
     */
    private fun handleServiceDiscoveryTimeout() {
        log("[ServiceDiscovery] Handling discovery timeout")
        // A timed-out attempt counts toward MAX_SERVICE_DISCOVERY_RETRIES like an error status;
        // without a GATT, a full reconnect follows.
        val gatt = bluetoothGatt
        if (gatt != null) {
            retryServiceDiscovery(gatt)
        } else {
            log("[ServiceDiscovery] No GATT instance available - Retrying connection")
            retryConnection()
        }
    }

    /**
     * 清除缓存并刷新设备信息
     */
    @SuppressLint("MissingPermission")
    private fun refreshDeviceCache(gatt: BluetoothGatt?): Boolean {
        // Calls BluetoothGatt's hidden refresh method through reflection. It returns false when
        // the method is missing, has a non-boolean return type, or fails when invoked, and it
        // sleeps 200 ms on the calling thread after a successful refresh.
        if (gatt == null) {
            log("[CacheRefresh] Aborted - GATT instance is null")
            return false
        }

        return try {
            log("[CacheRefresh] Attempting to refresh device cache")
            
            // 使用反射调用隐藏的 refresh 方法
            val method = try {
                gatt.javaClass.getMethod("refresh")
            } catch (e: Exception) {
                log("[CacheRefresh] Method not found - Device might not support cache refresh")
                return false
            }
            
            // The return type is checked before invoking so that the cast below only has to handle
            // a boolean.
            if (method.returnType != Boolean::class.javaPrimitiveType) {
                log("[CacheRefresh] Unexpected return type: ${method.returnType}")
                return false
            }
            
            val result = try {
                // A null or non-Boolean result counts as a failed refresh.
                method.invoke(gatt) as? Boolean ?: false
            } catch (e: Exception) {
                log("[CacheRefresh] Failed to invoke refresh method")
                return false
            }
            
            log("[CacheRefresh] Cache refresh ${if (result) "successful" else "failed"}")
            
            if (result) {
                // 如果刷新成功，添加短暂延迟确保缓存已清理
                try {
                    Thread.sleep(200)  // 200ms delay
                } catch (e: InterruptedException) {
                    log("[CacheRefresh] Sleep interrupted during cache clearing")
                }
            }
            
            result
        } catch (e: Throwable) {
            log("[CacheRefresh] Unexpected error during cache refresh")
            false
        }
    }

    /**
     * 处理服务发现重试
     */
    @SuppressLint("MissingPermission")
    private fun retryServiceDiscovery(gatt: BluetoothGatt) {
        // Pre-increment: a count of 0 becomes 1, giving attempt 2, then 2 gives attempt 3, and
        // then 3 is not below 3, so reconnect.
        if (++serviceDiscoveryRetryCount < MAX_SERVICE_DISCOVERY_RETRIES) {
            log("[ServiceDiscovery] Scheduling retry in ${SERVICE_DISCOVERY_RETRY_DELAY}ms (Attempt ${serviceDiscoveryRetryCount + 1})")
            // Removing pending tasks first keeps at most one delayed discovery queued.
            serviceDiscoveryHandler.removeCallbacksAndMessages(null)
            serviceDiscoveryHandler.postDelayed({
                startServiceDiscoveryInternal(gatt)
            }, SERVICE_DISCOVERY_RETRY_DELAY)
        } else {
            log("[ServiceDiscovery] Max retry attempts reached - Retrying connection")
            retryConnection()
        }
    }

    /**
     * Adds both the readable description and the raw status number to the log line.
     */
    private fun logGattError(operation: String, status: Int) {
        log("[GATT] $operation failed: ${getGattStatusDescription(status)} (Status: $status)")
    }

    // 确保在重试之前完全清理资源
    @SuppressLint("MissingPermission")
    private fun ensureConnectionCleanup() {
        // The flag is reset in the finally block, so an exception during teardown cannot block
        // later connects.
        synchronized(gattLock) {
            if (isCleaningUp) {
                log("[Cleanup] Already in progress")
                return
            }

            isCleaningUp = true
            log("[Cleanup] Starting connection cleanup")

            try {
                // 清除所有处理器
                retryConnectHandler.removeCallbacksAndMessages(null)
                retryHandler.removeCallbacksAndMessages(null)
                serviceDiscoveryTimeoutHandler.removeCallbacksAndMessages(null)
                serviceDiscoveryHandler.removeCallbacksAndMessages(null)
                // Unlike cleanupConnection, this path tells a pending writer false before its
                // listener is cleared.
                writeListener?.accept(false)
                cleanupWrite()

                // 清理 GATT 连接
                bluetoothGatt?.let { gatt ->
                    try {
                        // Blocks for 100 ms after disconnect, 100 ms after close and 200 ms more
                        // below, all on the calling thread while gattLock is held.
                        gatt.disconnect()
                        Thread.sleep(100) // 确保断开连接完成
                        gatt.close()
                        Thread.sleep(100) // 确保资源完全释放
                        log("[Cleanup] GATT connection closed")
                    } catch (e: Exception) {
                        log("[Cleanup] Error during GATT cleanup")
                    }
                }
                bluetoothGatt = null
                writeCharacteristic = null
                
                // 确保所有资源都已释放
                Thread.sleep(200)
                
                log("[Cleanup] Connection cleanup completed")
            } finally {
                isCleaningUp = false
            }
        }
    }

    /**
     * Without a target address, this is a final failure. Otherwise pending tasks are cancelled,
     * the link is torn down synchronously and connectInternal is scheduled after RETRY_DELAY;
     * there is no attempt limit, so only success or the connect timer ends the loop.
     */
    private fun retryConnection() {
        // 如果设备地址为空，直接清理并退出
        if (targetDeviceMacAddress == null) {
            log("[BLE] 重试失败 - 设备地址未找到")
            cleanupConnection(true)
            return
        }

        log("[BLE] 准备重试连接")

        // 清除所有待处理的任务
        retryConnectHandler.removeCallbacksAndMessages(null)
        serviceDiscoveryHandler.removeCallbacksAndMessages(null)
        serviceDiscoveryTimeoutHandler.removeCallbacksAndMessages(null)
        
        // 确保清理完成
        ensureConnectionCleanup()
        
        retryConnectHandler.postDelayed({
            synchronized(gattLock) {
                // The retry is skipped if a teardown is still in progress when the delayed task
                // runs.
                if (isCleaningUp) {  // 再次检查是否在清理中
                    log("[BLE] 由于正在清理,跳过重试")
                    return@postDelayed
                }
                
                log("[BLE] 执行重试")
                connectInternal()
            }
        }, RETRY_DELAY)
    }

    /**
     * Re-reads the default adapter and its scanner rather than toggling the radio, then blocks for
     * 500 ms. Failures are only logged, so the caller goes on to retryConnection.
     */
    private fun resetBluetoothAdapter() {
        try {
            log("[BluetoothAdapter] Resetting adapter")
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
            // 添加延迟确保蓝牙适配器重置完成
            Thread.sleep(500)
            log("[BluetoothAdapter] Reset completed")
        } catch (e: Exception) {
            log("[BluetoothAdapter] Failed to reset adapter")
        }
    }

    /**
     * Every message goes to Logging.i under TAG.
     */
    private fun log(message: String) {
        Logging.i(TAG, message)
    }
}
