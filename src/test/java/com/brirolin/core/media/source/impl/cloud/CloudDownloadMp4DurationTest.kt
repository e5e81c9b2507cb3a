package com.brirolin.core.media.source.impl.cloud

import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** A downloaded cloud clip's length is read from its MP4 movie header before it is published. */
class CloudDownloadMp4DurationTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun box(type: String, payload: ByteArray, largeSize: Boolean = false): ByteArray {
        val header = if (largeSize) 16 else 8
        return ByteBuffer.allocate(header + payload.size).apply {
            putInt(if (largeSize) 1 else header + payload.size)
            put(type.toByteArray(Charsets.US_ASCII))
            if (largeSize) putLong((header + payload.size).toLong())
            put(payload)
        }.array()
    }

    private fun mvhd(version: Int, timescale: Int, duration: Long): ByteArray {
        val times = if (version == 0) 8 else 16
        return box("mvhd", ByteBuffer.allocate(4 + times + 4 + if (version == 0) 4 else 8).apply {
            put(version.toByte())
            position(4 + times)
            putInt(timescale)
            if (version == 0) putInt(duration.toInt()) else putLong(duration)
        }.array())
    }

    private fun file(vararg boxes: ByteArray) =
        folder.newFile().apply { writeBytes(boxes.reduce { a, b -> a + b }) }

    private val ftyp = box("ftyp", "isom\u0000\u0000\u0000\u0000".toByteArray())

    @Test
    fun movieHeaderDurationInMicroseconds() {
        assertEquals(90_500_000L, CloudDownloadMp4Duration.readUs(file(ftyp, box("moov", mvhd(0, 1000, 90_500)))))
        // Version 1 header inside a box with a 64-bit size; 3 s at 90 kHz.
        assertEquals(3_000_000L, CloudDownloadMp4Duration.readUs(file(box("moov", mvhd(1, 90_000, 270_000), largeSize = true))))
    }

    @Test
    fun brokenFilesAreRefused() {
        fun refused(f: File): String = try {
            CloudDownloadMp4Duration.readUs(f)
            "accepted"
        } catch (e: IllegalArgumentException) {
            e.message ?: ""
        }
        val moov = box("moov", mvhd(0, 1000, 1000))
        assertEquals("Duplicate MP4 moov", refused(file(ftyp, moov, moov)))
        assertEquals("Missing MP4 moov", refused(file(ftyp)))
        assertEquals("Invalid movie duration", refused(file(box("moov", mvhd(0, 0, 1000)))))
        // A box running past the end of a cut-off download.
        assertEquals("Invalid MP4 box size", refused(file(ftyp.copyOf(12))))
    }
}
