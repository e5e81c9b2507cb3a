package com.brirolin.feature.binding.connect.bt

/**
 * Progress of one Bluetooth transfer of chunkCount chunks, one in flight at a time. Without a
 * required device ACK the transfer completes with the last chunk; with one it completes when both
 * the last chunk is written and the ACK has come, in either order.
 */
class BluetoothTransportProgress(private val chunkCount: Int, private val requiresDeviceAck: Boolean) {
    enum class State { WRITING, WAITING_FOR_ACK, COMPLETE }

    var expectedChunkIndex: Int = 0
        private set

    var deviceAckReceived: Boolean = false
        private set

    private var dispatchedIndex = -1
    private var allWritten = chunkCount <= 0

    val state: State
        get() = when {
            !allWritten -> State.WRITING
            requiresDeviceAck && !deviceAckReceived -> State.WAITING_FOR_ACK
            else -> State.COMPLETE
        }

    fun onChunkDispatched(index: Int) {
        dispatchedIndex = index
    }

    /** The chunk was written; the next one is expected, or the transfer moves on. */
    fun onChunkSucceeded(index: Int): State {
        if (index == expectedChunkIndex && index == dispatchedIndex && !allWritten) {
            expectedChunkIndex++
            if (expectedChunkIndex >= chunkCount) {
                allWritten = true
            }
        }
        return state
    }

    /** The device confirmed the data; counts only once the last chunk is in flight or written. */
    fun onDeviceAckReceived(): State {
        if (allWritten || (expectedChunkIndex >= chunkCount - 1 && dispatchedIndex == expectedChunkIndex)) {
            deviceAckReceived = true
        }
        return state
    }
}
