/*
 * Rewrites the moov box of a non-fragmented MP4 so the movie and its tracks end at a requested
 * time, changing only the mvhd, tkhd and mdhd durations, the last stts entry and the final
 * edit-list segment. The public entry points check the caller's per-track timing summaries, then
 * pass a transform to rewriteMoov, which reads the moov children, applies the transform and writes
 * the result back. repairTrack goes down trak, mdia, minf and stbl, checks the sample tables
 * against the expected counts and timeline, and rebuilds each enclosing box from the bottom up.
 * Failed checks throw through require before anything is written.
 */
package com.brirolin.core.media.source.impl.cloud

import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import kotlin.math.abs

internal object CloudDownloadAndroid10TailFix {
    private const val UINT32_MAX = 0xffff_ffffL
    private const val MICROS_PER_SECOND = 1_000_000L
    /**
     * Upper bound, in bytes, on both the moov read from disk and the moov written back, so the
     * payload can be held in one ByteArray.
     */
    private const val MAX_BOX_SIZE = 32 * 1024 * 1024

    /**
     * Runs repair only when sdkInt is exactly Android 10 (Q), but runs verify on every SDK level,
     * so verification happens even when nothing is rewritten.
     */
    fun repairAndVerify(
        sdkInt: Int,
        repair: () -> Unit,
        verify: () -> Unit,
    ) {
        if (sdkInt == Build.VERSION_CODES.Q) repair()
        verify()
    }

    /**
     * Extends only the video track's last sample so it lasts until targetUs. The gap between the
     * last sample's start and targetUs must be between 1 µs and one second.
     */
    fun extendVideoTail(file: File, end: CloudDownloadTrackEnd, targetUs: Long) {
        require(
            end.video && end.sampleCount > 0 && end.firstUs == 0L && end.lastUs >= 0L &&
                end.endUs == targetUs && targetUs - end.lastUs in 1L..MICROS_PER_SECOND,
        )
        rewriteMoov(file) { children ->
            val movie = children.single { it.type == "mvhd" }
            val movieTimescale = timescale(movie)
            val movieEnd = ticks(targetUs, movieTimescale, exact = true)
            // extension is how far the new movie end lies past the duration stored in mvhd, in
            // movie ticks. It must be positive and at most one second, so this call never shortens
            // the movie.
            val extension = movieEnd - readBoxTime(movie)
            require(extension in 1L..movieTimescale) { "Not a short extension" }
            // The handler type sits at hdlr payload offset 8, after version/flags and pre_defined.
            // Exactly one trak must be "vide".
            val videoTrak = children.filter { it.type == "trak" }.single { trak ->
                val mdia = parseBoxes(trak.payload).single { it.type == "mdia" }
                val hdlr = parseBoxes(mdia.payload).single { it.type == "hdlr" }
                fourCc(hdlr.payload, 8) == "vide"
            }
            val repairedTrak = repairTrack(videoTrak, end, movieTimescale, movieEnd, tailHold = true)
            // Mp4Box does not override equals, so these branches match by identity and replace
            // only the exact mvhd and trak instances found above.
            children.map {
                when (it) {
                    movie -> withDuration(it, movieEnd)
                    videoTrak -> repairedTrak
                    else -> it
                }
            }
        }
    }

    /**
     * Rewrites every track so it ends at its own endUs. Exactly one end must be video, and it must
     * span from 0 to targetUs.
     */
    fun repair(file: File, ends: List<CloudDownloadTrackEnd>, targetUs: Long) {
        require(targetUs > 0 && ends.count { it.video } == 1)
        require(ends.all {
            it.sampleCount > 0 && it.firstUs >= 0 && it.lastUs >= it.firstUs &&
                it.endUs > it.lastUs && it.endUs <= targetUs &&
                it.endUs - it.lastUs <= MICROS_PER_SECOND
        })
        val videoEnd = ends.single { it.video }
        require(videoEnd.firstUs == 0L && videoEnd.endUs == targetUs)
        rewriteMoov(file) { children ->
            val movie = children.single { it.type == "mvhd" }
            val movieTimescale = timescale(movie)
            val movieEnd = ticks(targetUs, movieTimescale, exact = true)
            val traks = children.filter { it.type == "trak" }
            require(traks.size == ends.size)
            // Tracks are paired with ends by position, so ends must be listed in the same order as
            // the trak boxes in moov. The deque hands the repaired traks back out in that same
            // order.
            val replacements = ArrayDeque(traks.zip(ends) { trak, end ->
                repairTrack(trak, end, movieTimescale, movieEnd)
            })
            children.map {
                when (it.type) {
                    "mvhd" -> withDuration(it, movieEnd)
                    "trak" -> replacements.removeFirst()
                    else -> it
                }
            }
        }
    }

    /**
     * Checks a track's sample tables against end and returns a rebuilt trak. The new tkhd duration
     * is in movie ticks, and the new mdhd duration and last stts delta are in media ticks. With
     * tailHold, a trailing zero-delta sample is accepted and the track may only grow.
     */
    private fun repairTrack(
        trak: Mp4Box,
        end: CloudDownloadTrackEnd,
        movieTimescale: Long,
        movieEnd: Long,
        tailHold: Boolean = false,
    ): Mp4Box {
        val children = parseBoxes(trak.payload)
        val tkhd = children.single { it.type == "tkhd" }
        val mdia = children.single { it.type == "mdia" }
        val mdiaChildren = parseBoxes(mdia.payload)
        val mdhd = mdiaChildren.single { it.type == "mdhd" }
        val mdTimescale = timescale(mdhd)
        val hdlr = mdiaChildren.single { it.type == "hdlr" }
        require(fourCc(hdlr.payload, 8) == if (end.video) "vide" else "soun")
        val edts = children.singleOrNull { it.type == "edts" }
        // Video ends must convert to whole movie ticks exactly. Audio ends are rounded down.
        val trackEnd = ticks(end.endUs, movieTimescale, exact = end.video)
        require(trackEnd <= movieEnd)
        val replacementEdts = edts?.let { adjustEditList(it, end, trackEnd, movieTimescale) }
        // Without an edit list the media timeline has nothing to shift it, so the track must start
        // at 0.
        require(edts != null || end.firstUs == 0L) { "Unmapped nonzero track origin" }
        val minf = mdiaChildren.single { it.type == "minf" }
        val minfChildren = parseBoxes(minf.payload)
        val stbl = minfChildren.single { it.type == "stbl" }
        val stblChildren = parseBoxes(stbl.payload)
        require(stblChildren.none { it.type == "ctts" || it.type == "cslg" || it.type == "stz2" }) {
            "Unsupported Android 10 sample timeline"
        }
        val stsd = stblChildren.single { it.type == "stsd" }
        // Exactly one sample description is allowed. Its entry box starts after the 8 bytes of
        // version/flags and entry count.
        require(uint32(stsd.payload, 4) == 1L)
        val sampleType = parseBoxes(stsd.payload.copyOfRange(8, stsd.payload.size)).single().type
        require(
            when (end.video) {
                true -> sampleType == "avc1" || sampleType == "hvc1" || sampleType == "hev1"
                else -> sampleType == "mp4a"
            },
        )
        val stsz = stblChildren.single { it.type == "stsz" }
        // stsz payload holds version/flags, sample_size, then sample_count at offset 8.
        require(uint32(stsz.payload, 8) == end.sampleCount.toLong()) { "Unexpected sample count" }
        val stts = stblChildren.single { it.type == "stts" }
        val entries = parseSampleTimes(stts, tailHold)
        require(entries.sumOf { it.first } == end.sampleCount.toLong()) { "Unexpected timing count" }
        // Total stts duration in media ticks. addExact and multiplyExact throw ArithmeticException
        // on overflow instead of wrapping.
        val segmentDuration = entries.fold(0L) { sum, entry ->
            Math.addExact(sum, Math.multiplyExact(entry.first, entry.second))
        }
        val originalMediaDuration = readBoxTime(mdhd)
        val originalMediaOrigin = ticks(end.firstUs, mdTimescale)
        // mdhd must match the stts total. The only exception is a track with an edit list and a
        // nonzero start, whose mdhd may also count the start offset, within one tick.
        require(originalMediaDuration == segmentDuration || (edts != null && end.firstUs > 0L &&
            abs(originalMediaDuration - Math.addExact(segmentDuration, originalMediaOrigin)) <= 1L)) {
            "Inconsistent media duration"
        }
        // segmentDuration minus the last delta is the start time of the final sample. It must
        // match lastUs - firstUs within one tick, so the muxed timeline matches the one the caller
        // recorded.
        require(
            abs(
                segmentDuration - entries.last().second -
                    ticks(end.lastUs - end.firstUs, mdTimescale),
            ) <= 1L,
        ) { "Packet timeline changed during muxing" }
        val mediaEnd = ticks(end.endUs - end.firstUs, mdTimescale, exact = end.video)
        if (tailHold) require(mediaEnd > segmentDuration) { "Tail hold would shorten video" }
        // Example at timescale 90000 with firstUs 0 and endUs 2_000_000: mediaEnd is 180000. With
        // stts [(60, 3000)], the last sample starts at 177000, so lastDuration is 3000 + 3000 =
        // 6000.
        val lastDuration = mediaEnd - (segmentDuration - entries.last().second)
        require(lastDuration in 1L..UINT32_MAX) { "Android 10 tail correction exceeds allowance" }
        // The whole-track change may not exceed one second of media ticks in either direction.
        require(abs(mediaEnd - segmentDuration) <= mdTimescale) { "Android 10 tail correction exceeds allowance" }
        // Following the example, [(60, 3000)] becomes [(59, 3000), (1, 6000)]. In tail-hold mode,
        // [(59, 3000), (1, 0)] becomes [(59, 3000), (1, 3000)] without a split.
        val replacementStts = if (lastDuration == entries.last().second) stts else {
            // The final sample gets its own entry carrying the corrected duration.
            val last = entries.last()
            val fixed = entries.dropLast(1).toMutableList()
            if (last.first > 1L) fixed += (last.first - 1L) to last.second
            fixed += 1L to lastDuration
            // An stts body is version/flags (zero), the entry count, then a (count, delta) pair of
            // 32-bit values for each entry.
            val repaired = ByteBuffer.allocate(8 + fixed.size * 8)
            repaired.putInt(0)
            repaired.putInt(fixed.size)
            fixed.forEach { (count, delta) ->
                repaired.putInt(count.toInt())
                repaired.putInt(delta.toInt())
            }
            Mp4Box("stts", repaired.array())
        }
        // Each enclosing box is re-serialized so its size header matches its new payload length,
        // from stbl up to trak.
        val replacementStbl = Mp4Box("stbl", serializeBoxes(stblChildren.map {
            if (it === stts) replacementStts else it
        }))
        val replacementMinf = Mp4Box("minf", serializeBoxes(minfChildren.map {
            if (it === stbl) replacementStbl else it
        }))
        val replacementMdia = Mp4Box("mdia", serializeBoxes(mdiaChildren.map {
            when (it) {
                mdhd -> withDuration(mdhd, mediaEnd)
                minf -> replacementMinf
                else -> it
            }
        }))
        return Mp4Box("trak", serializeBoxes(children.map {
            when (it) {
                tkhd -> withDuration(tkhd, trackEnd)
                mdia -> replacementMdia
                // When the track has no edts, this branch compares against null and never matches,
                // so requireNotNull only runs when an edit list exists.
                edts -> requireNotNull(replacementEdts)
                else -> it
            }
        }))
    }

    /**
     * Accepts either a single edit, or an empty edit followed by a normal one. It rewrites the
     * last edit's segment duration so the track ends at trackEnd, in movie ticks.
     */
    private fun adjustEditList(
        edts: Mp4Box, end: CloudDownloadTrackEnd, trackEnd: Long, movieTimescale: Long,
    ): Mp4Box {
        val edtsChildren = parseBoxes(edts.payload)
        val elst = edtsChildren.single()
        require(elst.type == "elst")
        val payload = elst.payload.copyOf()
        val version = version(payload)
        // Version 0 entries hold a 32-bit segment duration, a 32-bit media time and a 32-bit rate.
        // Version 1 widens the first two fields to 64 bits.
        val entrySize = if (version == 0) 12 else 20
        val count = uint32(payload, 4).toInt()
        require(count in 1..2 && payload.size == 8 + count * entrySize)
        val timeOffset = if (version == 0) 4 else 8
        // With two entries, the first entry's segment duration (payload offset 8) is the empty
        // lead-in before the media starts. With one entry, the lead-in is zero.
        val mediaTime = if (count == 2) readVersionedTime(version, payload, 8) else 0L
        repeat(count) { index ->
            val entry = 8 + index * entrySize
            val duration = if (version == 0) int32(payload, entry + timeOffset).toLong()
            else ByteBuffer.wrap(payload, entry + timeOffset, 8).long
            // Reads the media-time field: -1 (an empty edit) for the leading entry, 0 for the
            // last.
            require(duration == if (index == count - 1) 0L else -1L)
            // The rate field must equal 0x00010000, which is 1.0 in 16.16 fixed point.
            require(int32(payload, entry + entrySize - 4) == 0x00010000) { "Unsupported edit rate" }
        }
        // The lead-in must match firstUs within one movie tick and must leave room before
        // trackEnd, so the written duration stays positive.
        require(abs(mediaTime - ticks(end.firstUs, movieTimescale)) <= 1L && trackEnd > mediaTime) {
            "Unexpected track edit origin"
        }
        // The last edit is stretched so the track ends at the requested time.
        writeVersionedTime(payload, 8 + (count - 1) * entrySize, trackEnd - mediaTime, version)
        return Mp4Box("edts", Mp4Box("elst", payload).serialize())
    }

    private fun parseSampleTimes(stts: Mp4Box, tailHold: Boolean): List<Pair<Long, Long>> {
        val data = stts.payload
        require(int32(data, 0) == 0)
        val count = uint32(data, 4)
        // The entry count must be positive, and the payload must hold exactly that many 8-byte
        // entries after the 8-byte header.
        require(count > 0 && count <= (data.size - 8) / 8L && data.size.toLong() == 8 + count * 8L)
        return List(count.toInt()) { index ->
            val entry = 8 + index * 8
            val sampleCount = uint32(data, entry)
            val delta = uint32(data, entry + 4)
            // A zero delta is only accepted on a single trailing sample when holding the tail.
            require(sampleCount > 0 && (delta > 0 || tailHold && index == count.toInt() - 1 && sampleCount == 1L))
            sampleCount to delta
        }
    }

    /**
     * Allows only ftyp, moov, mdat, free and skip at the top level, with exactly one moov and at
     * least one mdat. Neither branch moves bytes that sit before the old moov.
     */
    private fun rewriteMoov(file: File, rewrite: (List<Mp4Box>) -> List<Mp4Box>) {
        RandomAccessFile(file, "rw").use { raf ->
            val boxes = readTopLevelBoxes(raf)
            require(boxes.all { it.type in setOf("ftyp", "moov", "mdat", "free", "skip") }) {
                "Unsupported Android 10 MP4 layout"
            }
            require(boxes.any { it.type == "mdat" })
            val moov = boxes.single { it.type == "moov" }
            require(moov.size <= MAX_BOX_SIZE)
            raf.seek(moov.offset + moov.header)
            val original = ByteArray((moov.size - moov.header).toInt())
            raf.readFully(original)
            val children = parseBoxes(original)
            require(children.none { it.type == "mvex" }) { "Fragmented MP4 cannot be repaired" }
            val repaired = serializeBoxes(rewrite(children))
            // Skips the write when the transform produced identical bytes, so a file that needs no
            // repair is left unchanged.
            if (repaired.contentEquals(original)) return
            val replacement = Mp4Box("moov", repaired).serialize()
            require(replacement.size <= MAX_BOX_SIZE)
            // When moov is the last box, it is overwritten in place. setLength then trims leftover
            // bytes if the new moov is shorter.
            if (moov.offset + moov.size == raf.length()) {
                raf.seek(moov.offset)
                raf.write(replacement)
                raf.setLength(moov.offset + replacement.size)
            } else {
                // Append the new moov and turn the old one into a free box.
                raf.seek(raf.length())
                raf.write(replacement)
                raf.seek(moov.offset + 4)
                raf.writeBytes("free")
            }
        }
    }

    /**
     * Walks the file's top-level box headers without reading payloads, up to 1024 boxes.
     */
    private fun readTopLevelBoxes(raf: RandomAccessFile): List<FileBox> {
        val boxes = mutableListOf<FileBox>()
        var offset = 0L
        while (offset < raf.length()) {
            require(raf.length() - offset >= 8 && boxes.size < 1024)
            raf.seek(offset)
            val compactSize = raf.readInt().toLong() and 0xffff_ffffL
            val typeBytes = ByteArray(4)
            raf.readFully(typeBytes)
            // A compact size of 1 means a 64-bit size follows the type. A size of 0 fails the size
            // check below.
            val headerSize = if (compactSize == 1L) 16 else 8
            val size = when (compactSize) {
                1L -> raf.readLong()
                else -> compactSize
            }
            require(size >= headerSize && size <= raf.length() - offset)
            boxes += FileBox(String(typeBytes, Charsets.US_ASCII), offset, size, headerSize)
            offset += size
        }
        return boxes
    }

    /**
     * Splits a payload into child boxes and copies each child's payload out, using the same header
     * rules and 1024-box limit as readTopLevelBoxes.
     */
    private fun parseBoxes(data: ByteArray): List<Mp4Box> {
        val boxes = mutableListOf<Mp4Box>()
        var offset = 0
        while (offset < data.size) {
            require(data.size - offset >= 8 && boxes.size < 1024)
            val compactSize = uint32(data, offset)
            val type = fourCc(data, offset + 4)
            val headerSize = if (compactSize == 1L) 16 else 8
            val size = if (compactSize == 1L) uint64(data, offset + 8) else compactSize
            require(size >= headerSize && size <= data.size - offset)
            boxes += Mp4Box(type, data.copyOfRange(offset + headerSize, (offset.toLong() + size).toInt()))
            offset = Math.addExact(offset, size.toInt())
        }
        return boxes
    }

    private fun serializeBoxes(boxes: List<Mp4Box>) =
        ByteArrayOutputStream().also { boxes.forEach { box -> it.write(box.serialize()) } }.toByteArray()

    /**
     * Works on a copy, so the original box's payload is left unchanged.
     */
    private fun withDuration(box: Mp4Box, duration: Long): Mp4Box {
        val payload = box.payload.copyOf()
        writeVersionedTime(payload, durationOffset(box), duration, version(payload))
        return Mp4Box(box.type, payload)
    }

    /**
     * In mvhd and mdhd the timescale follows version/flags and the creation and modification
     * times, which are 4 bytes each in version 0 and 8 bytes each in version 1.
     */
    private fun timescale(box: Mp4Box): Long {
        val version = version(box.payload)
        val offset = if (version == 0) 12 else 20
        return uint32(box.payload, offset).also { require(it > 0) }
    }

    /**
     * tkhd puts track_ID and a reserved word before its duration, so its offset is 4 bytes later
     * than in mvhd or mdhd.
     */
    private fun durationOffset(box: Mp4Box) = when (box.type) {
        "tkhd" -> if (version(box.payload) == 0) 20 else 28
        else -> if (version(box.payload) == 0) 16 else 24
    }

    private fun readBoxTime(box: Mp4Box) = when (version(box.payload)) {
        0 -> uint32(box.payload, durationOffset(box))
        else -> uint64(box.payload, durationOffset(box))
    }

    /**
     * Only versions 0 and 1 are accepted. Every field offset in this object assumes one of them.
     */
    private fun version(data: ByteArray): Int {
        require(data.size >= 4)
        val version = data[0].toInt() and 0xff
        require(version in 0..1)
        return version
    }

    private fun readVersionedTime(version: Int, data: ByteArray, offset: Int) = when (version) {
        0 -> uint32(data, offset)
        else -> uint64(data, offset)
    }

    /**
     * Negative values are rejected, and version 0 fields must fit in an unsigned 32-bit value.
     */
    private fun writeVersionedTime(data: ByteArray, offset: Int, value: Long, version: Int) {
        require(value >= 0)
        when (version) {
            0 -> {
                require(value <= UINT32_MAX)
                ByteBuffer.wrap(data, offset, 4).putInt(value.toInt())
            }
            else -> ByteBuffer.wrap(data, offset, 8).putLong(value)
        }
    }

    private fun fourCc(data: ByteArray, offset: Int): String {
        require(offset >= 0 && offset <= data.size - 4)
        return String(data, offset, 4, Charsets.US_ASCII)
    }

    private fun uint32(data: ByteArray, offset: Int) = int32(data, offset).toLong() and 0xffff_ffffL
    private fun int32(data: ByteArray, offset: Int): Int {
        require(offset >= 0 && offset <= data.size - 4)
        return ByteBuffer.wrap(data, offset, 4).int
    }

    private fun uint64(data: ByteArray, offset: Int): Long {
        require(offset >= 0 && offset <= data.size - 8)
        // Values with the top bit set are rejected, so the result always fits a non-negative Long.
        return ByteBuffer.wrap(data, offset, 8).long.also { require(it >= 0) }
    }

    /**
     * Converts whole seconds and the leftover microseconds separately to limit overflow. At
     * timescale 90000, 1_500_000 µs gives 90000 + 45000 = 135000. At timescale 44100, 1_000_001 µs
     * leaves a fraction, so exact mode throws.
     */
    private fun ticks(micros: Long, timescale: Long, exact: Boolean = false): Long {
        require(micros >= 0 && timescale > 0)
        val fractional = Math.multiplyExact(micros % MICROS_PER_SECOND, timescale)
        if (exact) require(fractional % MICROS_PER_SECOND == 0L) { "Target not representable in MP4 timescale" }
        return Math.addExact(
            Math.multiplyExact(micros / MICROS_PER_SECOND, timescale),
            fractional / MICROS_PER_SECOND,
        )
    }

    /**
     * A box held as its type and payload. serialize always writes a 32-bit size header of 8 bytes
     * plus the payload length.
     */
    private class Mp4Box(val type: String, val payload: ByteArray) {
        fun serialize(): ByteArray {
            val output = ByteBuffer.allocate(8 + payload.size)
            output.putInt(output.capacity())
            output.put(type.toByteArray(Charsets.US_ASCII))
            output.put(payload)
            return output.array()
        }
    }

    /**
     * offset is from the start of the file, size includes the header, and header is 8 or 16 bytes.
     */
    private data class FileBox(
        val type: String,
        val offset: Long,
        val size: Long,
        val header: Int,
    )
}
