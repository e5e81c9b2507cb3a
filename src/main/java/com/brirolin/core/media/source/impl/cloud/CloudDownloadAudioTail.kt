/*
 * Computes microsecond timeline values for a download's audio tail: where a clip's coverage ends,
 * how long one AAC packet lasts judging by the leading fields of its audio-specific config, and
 * whether a position sits near a clip's end. packetDurationUs reads its bytes through readBits,
 * which shares one bit cursor across reads.
 */
package com.brirolin.core.media.source.impl.cloud

import kotlin.jvm.internal.Ref

object CloudDownloadAudioTail {
    private const val TIMELINE_TOLERANCE_US = 1_000_000L

    fun coverageEndUs(startUs: Long, limitUs: Long?, durationUs: Long): Long {
        // Non-positive or overflowing durations yield startUs, and a limit at or before the start
        // is ignored. Example: start 0, duration 5_000_000, limit 3_000_000 gives 3_000_000.
        if (durationUs <= 0L || startUs > Long.MAX_VALUE - durationUs) return startUs
        val endUs = startUs + durationUs
        return if (limitUs == null || limitUs <= startUs) {
            endUs
        } else {
            minOf(endUs, limitUs)
        }
    }

    fun packetDurationUs(frame: ByteArray?, sampleRateHz: Int): Long {
        if (sampleRateHz <= 0 || frame == null) return 0L
        val bits = Ref.IntRef()
        val objectType = readBits(bits, frame, 5) ?: return 0L
        // Only object type 2 is handled; any other type, too few bytes, or a rate differing from
        // sampleRateHz gives 0.
        if (objectType != 2) return 0L
        val frequencyIndex = readBits(bits, frame, 4) ?: return 0L
        val packetSampleRate = when (frequencyIndex) {
            // Index 15 carries an explicit 24-bit rate; indices 13 and 14 fall outside the table,
            // give null and so 0.
            15 -> readBits(bits, frame, 24)
            else -> intArrayOf(
                96000, 88200, 64000, 48000, 44100, 32000, 24000,
                22050, 16000, 12000, 11025, 8000, 7350
            ).getOrNull(frequencyIndex)
        }
        if (packetSampleRate != sampleRateHz) return 0L
        // The channel configuration field is skipped unread.
        readBits(bits, frame, 4) ?: return 0L
        val shortFrame = readBits(bits, frame, 1) ?: return 0L
        val frameSuccessCount = if (shortFrame == 1) 960L else 1024L
        // Example: 1024 samples at 48000 Hz gives 1_024_000_000 / 48000 = 21333 µs after integer
        // division.
        return frameSuccessCount * 1_000_000L / sampleRateHz
    }

    private fun readBits(bits: Ref.IntRef, frame: ByteArray, count: Int): Int? {
        // Reads most-significant bit first and advances the shared cursor; returns null without
        // moving it if fewer than count bits remain. Example: a first byte 0x12 (00010010) read as
        // 5 bits gives 2.
        if (bits.element + count > frame.size * Byte.SIZE_BITS) return null
        var value = 0
        var consumed = 0
        while (consumed < count) {
            val bitIndex = bits.element
            val currentByte = frame[bitIndex / Byte.SIZE_BITS].toInt() and 0xff
            val bit7 = Byte.SIZE_BITS - 1
            val bitOffset = (currentByte ushr (bit7 - bitIndex % Byte.SIZE_BITS)) and 1
            value = (value shl 1) or bitOffset
            bits.element = bitIndex + 1
            consumed++
        }
        return value
    }

    fun coversEnd(pos: Long, start: Long, durationUs: Long): Boolean {
        // Rejects start + durationUs overflow in either direction. Otherwise the result is true
        // only when end and pos are non-negative and pos lies within one second of end; for
        // example, end 10_000_000 and pos 10_800_000 gives true.
        val posIsUnknown = durationUs > 0L && start > Long.MAX_VALUE - durationUs ||
            durationUs < 0L && start < Long.MIN_VALUE - durationUs
        if (posIsUnknown) return false
        val endUs = start + durationUs
        return endUs >= 0L && pos >= 0L && (pos - endUs) in (-TIMELINE_TOLERANCE_US) .. TIMELINE_TOLERANCE_US
    }
}
