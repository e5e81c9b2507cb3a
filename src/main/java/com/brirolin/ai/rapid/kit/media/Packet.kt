/*
 * Holds one media packet's payload and metadata in Kotlin fields and builds a native packet from
 * them the first time getNativePacket is called. The handle is cached, so later calls return the
 * same native packet, and fields changed afterwards are not copied to it.
 */
package com.brirolin.ai.rapid.kit.media

class Packet {
    var buffer: ByteArray? = null
    var codecId: Int = CODEC_UNKNOWN
    var subType: Int = 0
    var frameType: Int = 0
    var sequenceNumber: Int = 0
    var timestamp: Long = 0
    var utcTimestamp: Long = 0
    var isFinalPacket: Boolean = false
    var isSpeedPacket: Boolean = false
    var speed: Byte = 0
    var streamType: Int = STREAM_TYPE_LIVE
    private var nativePtr: Long = 0

    companion object {
        /**
         * Codec ids are passed to native code unchanged through codecId.
         */
        const val CODEC_UNKNOWN = 0
        const val CODEC_AVC = 78
        const val CODEC_HEVC = 80
        const val CODEC_MJPEG = 79
        const val CODEC_G711A = 138
        const val CODEC_SPEED = 258
        const val CODEC_END = 256
        const val CODEC_SPECIAL = 512

        const val STREAM_TYPE_LIVE = 0
        const val STREAM_TYPE_LOCAL = 1
        const val STREAM_TYPE_CLOUD = 2

        /**
         * Sets only buffer, so codecId stays CODEC_UNKNOWN, streamType stays STREAM_TYPE_LIVE, and
         * the other fields stay zero or false.
         */
        fun fromByteArray(data: ByteArray): Packet {
            val packet = Packet()
            packet.buffer = data
            return packet
        }
    }

    /**
     * Booleans become 1 or 0. A 0 result leaves nativePtr at 0, so the next getNativePacket call
     * tries to create the packet again.
     */
    private fun createNativePacket(): Long {
        nativePtr = nativeCreatePacket(
            buffer, codecId, subType, frameType,
            sequenceNumber, timestamp, utcTimestamp,
            if (isFinalPacket) 1 else 0,
            if (isSpeedPacket) 1 else 0,
            speed, streamType
        )
        return nativePtr
    }

    fun getNativePacket(): Long {
        return if (nativePtr == 0L) createNativePacket() else nativePtr
    }

    private external fun nativeCreatePacket(
        buffer: ByteArray?,
        codecId: Int,
        subType: Int,
        frameType: Int,
        sequenceNumber: Int,
        timestamp: Long,
        utcTimestamp: Long,
        isFinalPacket: Int,
        isSpeedPacket: Int,
        speed: Byte,
        streamType: Int
    ): Long
}
