/*
 * Owns a native relay stream created for a device id at construction. Packets are enqueued as
 * native packets, getProvider wraps the native provider at an index, and release frees the stream
 * and zeros the handle.
 */
package com.brirolin.ai.rapid.kit.media

class RelayStream private constructor(private val deviceId: String) {
    private var nativePtr: Long = nativeCreate(deviceId)

    companion object {
        fun create(deviceId: String): RelayStream {
            return RelayStream(deviceId)
        }
    }

    fun enqueue(packet: Packet) {
        nativeEnqueue(nativePtr, packet.getNativePacket())
    }

    internal fun getNativePointer(): Long = nativePtr

    /**
     * Builds a new Provider wrapper around the returned handle on every call.
     */
    fun getProvider(index: Int): Provider {
        val providerPtr = nativeGetIndexedProvider(nativePtr, index)
        return Provider.fromNativePointer(providerPtr)
    }

    fun release() {
        // The zero check makes any release after the first do nothing.
        if (nativePtr != 0L) {
            nativeRelease(nativePtr)
            nativePtr = 0L
        }
    }

    // Native methods
    private external fun nativeCreate(deviceId: String): Long
    private external fun nativeEnqueue(streamPtr: Long, packetPtr:  Long)
    private external fun nativeGetIndexedProvider(streamPtr: Long, index: Int): Long
    private external fun nativeRelease(streamPtr: Long)
}
