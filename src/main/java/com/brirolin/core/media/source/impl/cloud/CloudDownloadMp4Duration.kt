/*
 * Reads an MP4 file's movie duration in microseconds by walking its box structure. readUs finds
 * the top-level moov box, then the mvhd box inside moov's payload, both through findBox, which
 * needs exactly one matching box in the range. The header's version byte picks 32- or 64-bit
 * fields, and malformed input fails a require check.
 */
package com.brirolin.core.media.source.impl.cloud

import java.io.File
import java.io.RandomAccessFile

object CloudDownloadMp4Duration {
    /**
     * payload is the offset just past the box header; end is the exclusive end offset of the box.
     */
    data class Mp4Box(val payload: Long, val end: Long) {
        override fun toString(): String = "Box(payload=$payload, end=$end)"
    }

    // Finds the single box of the given type between start and end; returns its payload range.
    fun findBox(file: RandomAccessFile, start: Long, end: Long, type: String): Mp4Box {
        var found: Mp4Box? = null
        var position = start
        var count = 0
        while (position < end) {
            // The 10,000-box cap bounds the scan, and each box needs at least 8 header bytes.
            require(++count <= 10_000 && end - position >= 8) { "Invalid MP4 boxes" }
            file.seek(position)
            var size = file.readInt().toLong() and 0xffff_ffffL
            val boxType = ByteArray(4).also(file::readFully).toString(Charsets.US_ASCII)
            val available = end - position
            val header = if (size == 1L) 16L else 8L
            require(available >= header) { "Truncated MP4 box header" }
            // A size of 0 runs to the range end, and 1 means a 64-bit size follows the type.
            size = when (size) { 0L -> available; 1L -> file.readLong(); else -> size }
            require(size >= header && size <= available) { "Invalid MP4 box size" }
            if (boxType == type) {
                require(found == null) { "Duplicate MP4 $type" }
                found = Mp4Box(position + header, position + size)
            }
            position += size
        }
        return found ?: throw IllegalArgumentException("Missing MP4 $type")
    }

    fun readUs(file: File): Long = RandomAccessFile(file, "r").use { input ->
        val moov = findBox(input, 0, input.length(), "moov")
        val mvhd = findBox(input, moov.payload, moov.end, "mvhd")
        input.seek(mvhd.payload)
        require(mvhd.end - mvhd.payload >= 4) { "Truncated movie header" }
        val version = input.readUnsignedByte()
        require(version == 0 || version == 1) { "Unsupported movie header version" }
        // Offset of the timescale field: version/flags plus creation and modification times.
        val fixed = if (version == 0) 12 else 20
        // Timescale plus duration take 8 bytes in version 0 and 12 in version 1.
        require(mvhd.end - mvhd.payload >= (if (version == 0) 8 else 12) + fixed) {
            "Truncated movie duration"
        }
        input.seek(mvhd.payload + fixed)
        val timescale = input.readInt().toLong() and 0xffff_ffffL
        val duration = if (version == 0) input.readInt().toLong() and 0xffff_ffffL else input.readLong()
        require(timescale > 0 && duration > 0) { "Invalid movie duration" }
        // Whole seconds and remainder are scaled apart to keep products small: duration 1001 at
        // timescale 1000 gives 1_000_000 + 1_000 = 1_001_000; overflow throws ArithmeticException.
        Math.addExact(Math.multiplyExact(duration / timescale, 1_000_000L), duration % timescale * 1_000_000 / timescale)
    }
}
