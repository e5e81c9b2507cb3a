/*
 * Pure helpers for the Bluetooth binding transport: recognising a binding response, deciding
 * whether to use notifications, and splitting a payload into chunks sized for writes.
 */
package com.brirolin.feature.binding.connect.bt

object BluetoothTransportProtocol {
    const val DEFAULT_ATT_MTU = 23
    const val ATT_HEADER_SIZE = 3
    const val MAX_CHUNK_SIZE = 100
    const val BINDING_RESPONSE_SIGNATURE = 0x8007

    data class NotifyPolicy(
        val shouldEnableNotify: Boolean,
        val requiresDeviceAck: Boolean,
    )

    /**
     * Reads the first two bytes little-endian, so 0x07, 0x80 gives 0x8007; arrays shorter than two
     * bytes never match.
     */
    fun isBindingResponse(data: ByteArray): Boolean =
        data.size >= 2 &&
            ((data[0].toInt() and 0xFF) or ((data[1].toInt() and 0xFF) shl 8)) == BINDING_RESPONSE_SIGNATURE

    fun notifyPolicy(
        useNotifyInsteadOfRead: Boolean,
        writeNoResponse: Boolean,
        notifyConfigured: Boolean,
        ackReceived: Boolean,
    ): NotifyPolicy {
        // With writeNoResponse, notify is enabled only until an ack arrives, and whenever it is
        // enabled that way a device ack is required.
        val shouldEnableNotify = useNotifyInsteadOfRead &&
            notifyConfigured &&
            (!writeNoResponse || !ackReceived)
        return NotifyPolicy(
            shouldEnableNotify = shouldEnableNotify,
            requiresDeviceAck = shouldEnableNotify && writeNoResponse && !ackReceived,
        )
    }

    fun split(data: ByteArray, mtu: Int): List<ByteArray> {
        if (data.isEmpty()) return emptyList()
        // An mtu below 23 counts as 23; e.g. mtu 185 leaves 182, capped to 100, so 250 bytes
        // become chunks of 100, 100 and 50.
        val mtuLimit = mtu.coerceAtLeast(DEFAULT_ATT_MTU) - ATT_HEADER_SIZE
        val chunkSize = MAX_CHUNK_SIZE.coerceAtMost(mtuLimit)
        return data.indices.step(chunkSize)
            .map { offset -> data.copyOfRange(offset, minOf(offset + chunkSize, data.size)) }
    }
}
