/*
 * Drives one device address through connecting and then sending a binding configuration. connect()
 * turns the string UUID settings into UUIDs on a BluetoothConnect and starts the link. send()
 * copies the connection's write mode and MTU into a BluetoothPost, which writes the payload. Both
 * steps report to the caller through a Consumer<Ret>. The UUID settings must be set before
 * connect(), and send() relies on connect() having configured the write service and
 * characteristic. sendAfterConnected chains the two steps and sends only after a successful
 * connect.
 */
package com.brirolin.feature.binding.connect.bt

import android.content.Context
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TGLog
import java.util.UUID

class DeviceBindingConnectionByBluetooth(
    private val context: Context,
    private val bluetoothAddress: String,
) {
    companion object {
        const val TAG = "_DeviceBindingConnectionByBluetooth_"
        /**
         * When the write service and the write characteristic both equal these two UUIDs,
         * connect() puts the link into write-without-response mode.
         */
        private val WRITE_NO_RESPONSE_SERVICE_UUID =
            UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb")
        private val WRITE_NO_RESPONSE_CHARACTERISTIC_UUID =
            UUID.fromString("00002a8a-0000-1000-8000-00805f9b34fb")

        private fun invokeCallback(callback: Consumer<Ret>, ret: Ret) {
            callback.accept(ret)
        }

        /**
         * A failed connect result goes to the caller unchanged; on success, send runs, and its own
         * result reaches the same callback.
         */
        private fun sendAfterConnectResult(
            connection: DeviceBindingConnectionByBluetooth,
            bindingConfiguration: String,
            callback: Consumer<Ret>,
            ret: Ret,
        ) {
            if (ret.success) {
                connection.send(bindingConfiguration, callback)
            } else {
                invokeCallback(callback, ret)
            }
        }
    }

    /**
     * These settings are parsed with UUID.fromString in connect(), so a malformed non-empty value
     * throws there rather than when it is assigned.
     */
    var writeServiceUUID: String? = null
    var writeCharactersUUID: String? = null
    var writeCharactersUUIDs: List<String>? = null
    var notifyServiceUUID: String? = null
    var notifyCharactersUUID: String? = null
    private val bluetoothConnect = BluetoothConnect()
    private val bluetoothPost = BluetoothPost()
    /**
     * This flag is copied into BluetoothPost on every send, so a change applies from the next send
     * even without reconnecting.
     */
    var useNotifyInsteadOfRead: Boolean = true

    fun connect(callback: Consumer<Ret>) {
        if (!TextUtils.isEmpty(writeServiceUUID)) {
            bluetoothConnect.writeServiceUUID = UUID.fromString(writeServiceUUID)
            TGLog.i(TAG, "[connect] writeServiceUUID configured: ${bluetoothConnect.writeServiceUUID}")
        } else {
            // The field is cleared explicitly so that a setting from an earlier connect() does not
            // carry over once this value is empty.
            bluetoothConnect.writeServiceUUID = null
        }

        if (!TextUtils.isEmpty(writeCharactersUUID)) {
            bluetoothConnect.writeCharactersUUID = UUID.fromString(writeCharactersUUID)
            TGLog.i(TAG, "[connect] writeCharactersUUID configured: ${bluetoothConnect.writeCharactersUUID}")
        } else {
            bluetoothConnect.writeCharactersUUID = null
        }

        // Both UUIDs must match; e.g. configuring only the matching service leaves writeNoResponse
        // false.
        bluetoothConnect.writeNoResponse =
            bluetoothConnect.writeServiceUUID == WRITE_NO_RESPONSE_SERVICE_UUID &&
                bluetoothConnect.writeCharactersUUID == WRITE_NO_RESPONSE_CHARACTERISTIC_UUID
        TGLog.i(TAG, "[connect] writeNoResponse configured: ${bluetoothConnect.writeNoResponse}")

        val hasNotifyServiceUUID = !TextUtils.isEmpty(notifyServiceUUID)
        val hasNotifyCharactersUUID = !TextUtils.isEmpty(notifyCharactersUUID)
        if (hasNotifyServiceUUID && hasNotifyCharactersUUID) {
            bluetoothConnect.notifyServiceUUID = UUID.fromString(notifyServiceUUID)
            bluetoothConnect.notifyCharactersUUID = UUID.fromString(notifyCharactersUUID)
            TGLog.i(
                TAG,
                "[connect] notify channel configured: ${bluetoothConnect.notifyServiceUUID}/${bluetoothConnect.notifyCharactersUUID}",
            )
        } else {
            // Notify UUIDs are used only as a pair; a lone one is logged and then discarded along
            // with its partner.
            if (hasNotifyServiceUUID != hasNotifyCharactersUUID) {
                TGLog.w(TAG, "[connect] Notify Service/Characteristic 必须成对配置，忽略不完整配置")
            }
            bluetoothConnect.notifyServiceUUID = null
            bluetoothConnect.notifyCharactersUUID = null
        }

        // An empty list is treated the same as no list and passed on as null.
        bluetoothConnect.matchingWriteCharactersUUIDs = writeCharactersUUIDs?.let { uuids ->
            if (uuids.isNotEmpty()) {
                uuids.map { uuid -> UUID.fromString(uuid) }.toMutableList()
            } else {
                null
            }
        }

        bluetoothConnect.callback = callback
        bluetoothConnect.connect(bluetoothAddress)
    }

    fun destroy() {
        bluetoothConnect.destroy()
        bluetoothPost.destroy()
    }

    fun isConnected(): Boolean {
        return bluetoothConnect.isConnected(bluetoothAddress)
    }

    fun send(bindingConfiguration: String, callback: Consumer<Ret>) {
        // If the address is not connected, send fails at once with error code 5 and leaves
        // BluetoothPost untouched.
        if (!isConnected()) {
            callback.accept(Ret.error(5, "bluetooth not connected"))
            return
        }
        // The link state is copied at send time because connect() sets writeNoResponse and the MTU
        // is read from the current connection.
        bluetoothPost.useNotifyInsteadOfRead = useNotifyInsteadOfRead
        bluetoothPost.writeNoResponse = bluetoothConnect.writeNoResponse
        bluetoothPost.negotiatedMtu = bluetoothConnect.negotiatedMtu
        bluetoothPost.post(
            bindingConfiguration,
            bluetoothConnect.writeServiceUUID!!,
            bluetoothConnect.writeCharactersUUID!!,
            bluetoothAddress,
            bluetoothConnect.notifyServiceUUID,
            bluetoothConnect.notifyCharactersUUID,
        ) { ret ->
            invokeCallback(callback, ret)
        }
    }

    fun sendAfterConnected(bindingConfiguration: String, callback: Consumer<Ret>) {
        connect { ret ->
            sendAfterConnectResult(this, bindingConfiguration, callback, ret)
        }
    }
}
