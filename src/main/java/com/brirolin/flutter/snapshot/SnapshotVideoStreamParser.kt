/*
 * Splits one video access unit into NAL units, whatever its framing, and collects its parameter
 * sets. It reads the picture size from a sequence parameter set and builds decoder config buffers.
 * inspect drives the work: split picks a layout and rewrites the bytes with four-byte start codes,
 * then nalType and isParameterSet file parameter sets into a map keyed by NAL type. The codec's
 * SPS parser then walks a BitReader over the unescaped payload. Accumulator wraps inspect and
 * keeps parameter sets and the last good size across calls, so a frame that carries no parameter
 * sets still gets a full configuration.
 */
package com.brirolin.flutter.snapshot

import java.io.ByteArrayOutputStream

/**
 * Minimal H.264/HEVC access-unit parser for preview snapshot decoding.
 *
 * Extracts just enough information to:
 * - detect parameter sets and codec config
 * - parse SPS for dimensions and build CSD buffers
 * - convert length-prefixed ↔ Annex B
 *
 * Codec ids: 78 = H.264, 80 = HEVC.
 */
internal object SnapshotVideoStreamParser {
    /**
     * Records which framing split detected; SINGLE_NAL is the fallback when neither start codes
     * nor a clean run of length prefixes fits the input.
     */
    enum class Layout { ANNEX_B, LENGTH_PREFIXED, SINGLE_NAL }

    /**
     * Holds one NAL unit with no start code or length prefix; equality and hash go by array
     * contents, so lists of units compare byte for byte.
     */
    data class NalUnit(val bytes: ByteArray) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as NalUnit
            return bytes.contentEquals(other.bytes)
        }

        override fun hashCode(): Int = bytes.contentHashCode()
    }

    /**
     * data is always the start-code form produced by split; width and height stay null when no SPS
     * parsed; parameterSets maps NAL type to distinct payloads in arrival order, capped per type
     * by appendParameterSet.
     */
    data class ParsedAccessUnit(
        val data: ByteArray,
        val width: Int?,
        val height: Int?,
        val csdBuffers: List<ByteArray>,
        val layout: Layout,
        val parameterSetTypes: List<Int>,
        internal val parameterSets: Map<Int, List<ByteArray>>,
    ) {
        /**
         * Checks the type list against both codecs' constants, without looking at which codec
         * produced it.
         */
        val hasCompleteParameterSets: Boolean
            get() = parameterSetTypes.containsAll(listOf(H264_SPS, H264_PPS)) ||
                parameterSetTypes.containsAll(listOf(HEVC_VPS, HEVC_SPS, HEVC_PPS))

        /**
         * Needs a positive size plus the codec's full set of types and the CSD count
         * createCsdBuffers yields for them: two buffers for H.264 (SPS, PPS), one combined buffer
         * for HEVC.
         */
        fun hasDecoderConfiguration(codec: Int): Boolean {
            val w = width
            val h = height
            if (w == null || h == null || w <= 0 || h <= 0) return false
            return when (codec) {
                78 ->
                    parameterSetTypes.containsAll(listOf(H264_SPS, H264_PPS)) && csdBuffers.size == 2
                80 ->
                    parameterSetTypes.containsAll(listOf(HEVC_VPS, HEVC_SPS, HEVC_PPS)) && csdBuffers.size == 1
                else -> false
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as ParsedAccessUnit
            if (width != other.width) return false
            if (height != other.height) return false
            if (!data.contentEquals(other.data)) return false
            if (!sameArrays(csdBuffers, other.csdBuffers)) return false
            if (layout != other.layout) return false
            if (parameterSetTypes != other.parameterSetTypes) return false
            if (parameterSets.keys != other.parameterSets.keys) return false
            // The key sets were just found equal, so getValue finds every key here.
            if (!parameterSets.all { (k, v) -> sameArrays(v, other.parameterSets.getValue(k)) }) return false
            return hasCompleteParameterSets == other.hasCompleteParameterSets
        }

        override fun hashCode(): Int {
            var result = width ?: 0
            result = 31 * result + (height ?: 0)
            result = 31 * result + data.contentHashCode()
            result = 31 * result + arraysHash(csdBuffers)
            result = 31 * result + layout.hashCode()
            result = 31 * result + parameterSetTypes.hashCode()
            // Summing per-entry values makes the hash independent of map order, matching the
            // key-set comparison in equals.
            result = 31 * result + parameterSets.entries.sumOf { (k, v) -> k xor arraysHash(v) }
            result = 31 * result + hasCompleteParameterSets.hashCode()
            return result
        }

        /**
         * Compares element by element, so both list order and contents must match.
         */
        private fun sameArrays(a: List<ByteArray>, b: List<ByteArray>): Boolean =
            a.size == b.size && a.indices.all { a[it].contentEquals(b[it]) }

        private fun arraysHash(a: List<ByteArray>): Int =
            a.fold(1) { h, x -> 31 * h + x.contentHashCode() }
    }

    data class SplitResult(
        val units: List<NalUnit>,
        val layout: Layout,
        val normalizedData: ByteArray,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as SplitResult
            if (units != other.units) return false
            if (layout != other.layout) return false
            if (!normalizedData.contentEquals(other.normalizedData)) return false
            return true
        }

        override fun hashCode(): Int {
            var result = units.hashCode()
            result = 31 * result + layout.hashCode()
            result = 31 * result + normalizedData.contentHashCode()
            return result
        }
    }

    /**
     * Reads bits most significant first; any read past the end throws IllegalArgumentException,
     * which the SPS parsers catch and turn into null.
     */
    internal class BitReader(private val data: ByteArray) {
        private var bitOffset = 0

        fun readBits(count: Int): Int {
            // Capping at 31 bits keeps the assembled value a non-negative Int.
            require(count in 0..31) { "invalid bit count" }
            var value = 0
            for (i in 0 until count) value = (value shl 1) or readBit()
            return value
        }

        /**
         * Counts zero bits up to the first one, then reads that many suffix bits: value is 2^n - 1
         * plus the suffix. Example: bits 00101 give n=2, suffix 01, so 3 + 1 = 4. The 30-zero
         * limit keeps 1 shl n inside Int.
         */
        fun readUnsignedExpGolomb(): Int {
            var leadingZeros = 0
            while (readBit() == 0) {
                leadingZeros++
                require(leadingZeros <= 30) { "invalid Exp-Golomb value" }
            }
            if (leadingZeros == 0) return 0
            return ((1 shl leadingZeros) - 1) + readBits(leadingZeros)
        }

        fun readSignedExpGolomb(): Int {
            val code = readUnsignedExpGolomb()
            // Maps codes 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2.
            return if (code and 1 == 0) -(code / 2) else (code + 1) / 2
        }

        fun readBit(): Int {
            ensureAvailable(1)
            // bitOffset 10 reads byte 1, shifted right by 5, so bits come from the high end of
            // each byte first.
            val byte = data[bitOffset / 8].toInt() shr (7 - bitOffset % 8) and 1
            bitOffset++
            return byte
        }

        fun skipBits(count: Int) {
            ensureAvailable(count)
            bitOffset += count
        }

        /**
         * Only advances past scaling list deltas; the values are discarded. Once next reaches 0 no
         * further deltas are read, and adding 256 keeps the modulo non-negative for negative
         * deltas.
         */
        fun skipScalingList(count: Int) {
            var last = 8; var next = 8
            for (i in 0 until count) {
                if (next != 0) next = (last + readSignedExpGolomb() + 256) % 256
                if (next != 0) last = next
            }
        }

        private fun ensureAvailable(count: Int) {
            require(count >= 0 && bitOffset + count <= data.size * 8) {
                "unexpected end of parameter set"
            }
        }
    }

    /**
     * Keeps parameter sets and size across calls for one codec; a call with a different codec
     * clears all of it first.
     */
    class Accumulator {
        private var codec = 0
        private val parameterSets = linkedMapOf<Int, MutableList<ByteArray>>()
        private var width: Int? = null
        private var height: Int? = null

        /**
         * Synchronized because every call mutates the shared map and size fields.
         */
        @Synchronized
        fun inspect(codec: Int, accessUnit: ByteArray): ParsedAccessUnit {
            if (this.codec != codec) {
                this.codec = codec; parameterSets.clear(); width = null; height = null
            }
            val p = SnapshotVideoStreamParser.inspect(codec, accessUnit)
            for ((type, sets) in p.parameterSets) {
                for (set in sets) appendParameterSet(parameterSets, type, set)
            }
            // Only a freshly parsed size replaces the stored one; frames without an SPS keep the
            // previous size.
            if (p.width != null && p.height != null) {
                width = p.width; height = p.height
            }
            // data and layout come from this unit, while size, CSD buffers and parameter sets come
            // from the accumulated state.
            return p.copy(
                width = width, height = height,
                csdBuffers = createCsdBuffers(codec, parameterSets),
                parameterSetTypes = parameterSets.keys.toList(),
                parameterSets = immutableParameterSets(parameterSets),
            )
        }
    }

    // ── Core ──

    fun inspect(codec: Int, accessUnit: ByteArray): ParsedAccessUnit {
        val split = split(accessUnit)
        val pMutable = linkedMapOf<Int, MutableList<ByteArray>>()
        for (nal in split.units) {
            // Empty NALs and unknown codecs give null, so such input contributes no parameter
            // sets.
            val t = nalType(codec, nal.bytes) ?: continue
            if (isParameterSet(codec, t)) appendParameterSet(pMutable, t, nal.bytes)
        }
        val sps = when (codec) {
            78 -> pMutable[H264_SPS]
            80 -> pMutable[HEVC_SPS]
            else -> null
        }
        // Newest SPS first; the first one that parses wins
        val size = sps?.asReversed()?.firstNotNullOfOrNull { s ->
            when (codec) {
                78 -> parseH264Sps(s)
                80 -> parseHevcSps(s)
                else -> null
            }
        }
        // With no usable SPS, width and height stay null and hasDecoderConfiguration reports
        // false.
        return ParsedAccessUnit(
            split.normalizedData, size?.first, size?.second,
            createCsdBuffers(codec, pMutable), split.layout,
            pMutable.keys.toList(), immutableParameterSets(pMutable),
        )
    }

    /**
     * Returns an empty list unless every required type is present. Each NAL is written with a
     * four-byte start code; H.264 gives one buffer of all SPS and one of all PPS, and HEVC gives a
     * single buffer ordered VPS, SPS, PPS.
     */
    private fun createCsdBuffers(codec: Int, sets: Map<Int, List<ByteArray>>): List<ByteArray> {
        return when (codec) {
            78 -> {
                val sps = sets[H264_SPS].orEmpty(); val pps = sets[H264_PPS].orEmpty()
                if (sps.isEmpty() || pps.isEmpty()) return emptyList()
                listOf(toAnnexB(sps.map { NalUnit(it) }), toAnnexB(pps.map { NalUnit(it) }))
            }
            80 -> {
                val vps = sets[HEVC_VPS].orEmpty(); val sps = sets[HEVC_SPS].orEmpty(); val pps = sets[HEVC_PPS].orEmpty()
                if (vps.isEmpty() || sps.isEmpty() || pps.isEmpty()) return emptyList()
                listOf(toAnnexB((vps + sps + pps).map { NalUnit(it) }))
            }
            else -> emptyList()
        }
    }

    /**
     * Both framings are tried. Annex B wins when the input begins with a start code, or when the
     * length-prefixed parse fails. Example: 00 00 00 05 followed by five bytes does not begin with
     * a start code, so it is treated as length-prefixed even if a start code appears inside the
     * payload.
     */
    private fun split(bytes: ByteArray): SplitResult {
        val lp = splitLengthPrefixed(bytes)
        val ab = splitAnnexB(bytes)
        if (ab != null && (startsWithFourByteStartCode(bytes) || startsWithThreeByteStartCode(bytes))
            || (lp == null && ab != null)) {
            // When bytes precede the first start code they are dropped and the units are rebuilt
            // with four-byte codes; otherwise the input is kept as is, three-byte codes included.
            return SplitResult(ab, Layout.ANNEX_B, if (findStartCode(bytes, 0) != 0) toAnnexB(ab) else bytes)
        }
        if (lp != null) return SplitResult(lp, Layout.LENGTH_PREFIXED, toAnnexB(lp))
        // Empty input yields no units and empty data.
        val single = if (bytes.isEmpty()) emptyList() else listOf(NalUnit(bytes))
        return SplitResult(single, Layout.SINGLE_NAL, if (single.isNotEmpty()) toAnnexB(single) else bytes)
    }

    /**
     * Returns null when no start code exists; bytes before the first one are ignored, and nothing
     * is added between adjacent start codes.
     */
    private fun splitAnnexB(bytes: ByteArray): List<NalUnit>? {
        var start = findStartCode(bytes, 0)
        if (start < 0) return null
        val units = mutableListOf<NalUnit>()
        while (start >= 0) {
            // findStartCode only returns positions matching a three- or four-byte pattern, so
            // b[i+2] is in range here.
            val pos = start + startCodeLength(bytes, start)
            val next = findStartCode(bytes, pos)
            val end = if (next < 0) bytes.size else next
            if (end > pos) units.add(NalUnit(bytes.copyOfRange(pos, end)))
            start = next
        }
        return units.takeIf { it.isNotEmpty() }
    }

    /**
     * Expects four-byte big-endian lengths that consume the input exactly; fewer than five bytes
     * cannot hold a prefix plus one payload byte.
     */
    private fun splitLengthPrefixed(bytes: ByteArray): List<NalUnit>? {
        if (bytes.size < 5) return null
        val units = mutableListOf<NalUnit>(); var off = 0
        while (off + 4 <= bytes.size) {
            // Assembled as Long so a set top bit does not turn negative; lengths beyond the
            // remaining bytes are rejected, so toInt below never truncates.
            val len = ((bytes[off].toLong() and 0xFF) shl 24) or
                      ((bytes[off+1].toLong() and 0xFF) shl 16) or
                      ((bytes[off+2].toLong() and 0xFF) shl 8) or
                      (bytes[off+3].toLong() and 0xFF)
            off += 4
            if (len <= 0 || len > bytes.size - off) return null
            units.add(NalUnit(bytes.copyOfRange(off, off + len.toInt())))
            off += len.toInt()
        }
        // Leftover bytes too short for a prefix leave off below size, which rejects the whole
        // layout.
        return if (off == bytes.size) units.takeIf { it.isNotEmpty() } else null
    }

    private fun toAnnexB(units: List<NalUnit>): ByteArray = ByteArrayOutputStream().apply {
        for (u in units) { write(START_CODE); write(u.bytes) }
    }.toByteArray()

    private fun startCodeLength(b: ByteArray, i: Int) = if (b[i+2] == 1.toByte()) 3 else 4
    private fun startsWithFourByteStartCode(b: ByteArray) = b.size >= 4 && b[0]==0.toByte() && b[1]==0.toByte() && b[2]==0.toByte() && b[3]==1.toByte()
    private fun startsWithThreeByteStartCode(b: ByteArray) = b.size >= 3 && b[0]==0.toByte() && b[1]==0.toByte() && b[2]==1.toByte()

    /**
     * H.264 keeps the type in the low five bits of the header byte; HEVC keeps six bits after the
     * top bit. Example: 0x67 gives 7 for H.264, and 0x42 gives (0x42 and 0x7E) shr 1 = 33 for
     * HEVC.
     */
    private fun nalType(codec: Int, nal: ByteArray): Int? {
        if (nal.isEmpty()) return null
        val first = nal[0].toInt() and 0xFF
        return when (codec) {
            78 -> first and 0x1F
            80 -> (first and 0x7E) shr 1
            else -> null
        }
    }

    private fun isParameterSet(codec: Int, type: Int): Boolean = when (codec) {
        78 -> type == H264_SPS || type == H264_PPS
        80 -> type == HEVC_VPS || type == HEVC_SPS || type == HEVC_PPS
        else -> false
    }

    /**
     * Content duplicates are ignored; once a type holds the maximum, the oldest entry is dropped
     * before adding.
     */
    private fun appendParameterSet(sets: MutableMap<Int, MutableList<ByteArray>>, type: Int, nal: ByteArray) {
        val list = sets.getOrPut(type) { mutableListOf() }
        if (list.any { it.contentEquals(nal) }) return
        if (list.size >= MAX_PARAMETER_SETS_PER_TYPE) list.removeAt(0)
        list.add(nal)
    }

    /**
     * Copies each list so later Accumulator updates do not change values already returned.
     */
    private fun immutableParameterSets(src: Map<Int, List<ByteArray>>) =
        src.mapValues { (_, v) -> v.toList() }

    /**
     * Returns the first index from which 00 00 01 or 00 00 00 01 begins, or -1; a four-byte code
     * is reported at its first zero.
     */
    private fun findStartCode(b: ByteArray, from: Int): Int {
        var s = from.coerceAtLeast(0)
        while (s < b.size - 2) {
            if (b[s]==0.toByte() && b[s+1]==0.toByte()) {
                if (b[s+2]==1.toByte() || (s+3<b.size && b[s+2]==0.toByte() && b[s+3]==1.toByte())) return s
            }
            s++
        }
        return -1
    }

    // ── H.264 SPS ──

    private fun parseH264Sps(sps: ByteArray): Pair<Int,Int>? {
        // The low five bits of the first byte must mark an SPS; parsing starts after this one-byte
        // header.
        if (sps.size < 4 || sps[0].toInt() and 0x1F != H264_SPS) return null
        return try {
            val r = BitReader(unescape(sps, 1))
            // Reads profile_idc, skips constraint flags and level, then reads the SPS id.
            val profile = r.readBits(8); r.skipBits(8); r.skipBits(8)
            r.readUnsignedExpGolomb()
            var cf = 1; var sepColor = false
            // Only these profiles carry chroma format, bit depths and scaling matrices before the
            // shared fields.
            if (profile in HIGH_H264_PROFILES) {
                cf = r.readUnsignedExpGolomb()
                if (cf !in 0..3) return null
                if (cf == 3) sepColor = r.readBit() == 1
                r.readUnsignedExpGolomb(); r.readUnsignedExpGolomb(); r.skipBits(1)
                if (r.readBit() == 1) {
                    // Eight lists, or twelve for chroma format 3; the first six are 4x4 (16
                    // entries), the rest 8x8 (64).
                    val count = if (cf != 3) 8 else 12
                    for (i in 0 until count) {
                        if (r.readBit() == 1) r.skipScalingList(if (i < 6) 16 else 64)
                    }
                }
            }
            // Reads log2_max_frame_num and the picture order count type; type 2 has no further
            // fields to skip.
            r.readUnsignedExpGolomb(); val pocType = r.readUnsignedExpGolomb()
            when (pocType) {
                0 -> r.readUnsignedExpGolomb()
                1 -> { r.skipBits(1); r.readSignedExpGolomb(); r.readSignedExpGolomb()
                    val n = r.readUnsignedExpGolomb(); repeat(n) { r.readSignedExpGolomb() } }
            }
            r.readUnsignedExpGolomb(); r.skipBits(1)
            val mbW = r.readUnsignedExpGolomb() + 1
            val mbH = r.readUnsignedExpGolomb() + 1
            val frameMbs = r.readBit() == 1
            // The frame/field adaptive flag exists only when frames are not all frame macroblocks.
            if (!frameMbs) r.skipBits(1)
            r.skipBits(1)
            val hasCrop = r.readBit() == 1
            var cropLeft=0; var cropRight=0; var cropTop=0; var cropBottom=0
            if (hasCrop) { cropLeft = r.readUnsignedExpGolomb(); cropRight = r.readUnsignedExpGolomb()
                cropTop = r.readUnsignedExpGolomb(); cropBottom = r.readUnsignedExpGolomb() }
            val frameFactor = if (frameMbs) 1 else 2
            // Example: 120 by 68 macroblocks, frame coded, gives 1920x1088; with 4:2:0 chroma (sy
            // 2) a bottom crop of 4 removes 8 rows, giving 1080.
            var w = mbW * 16; var h = mbH * 16 * frameFactor
            // ChromaArrayType is 0 when colour planes are coded separately
            val chroma = if (sepColor) 0 else cf
            val sx = if (chroma == 1 || chroma == 2) 2 else 1
            val sy = if (chroma == 0) frameFactor else (if (chroma == 1) 2 else 1) * frameFactor
            w -= (cropLeft + cropRight) * sx; h -= (cropTop + cropBottom) * sy
            validSize(w, h)
        } catch (_: IllegalArgumentException) { null }
    }

    // ── H.265/HEVC SPS ──

    private fun parseHevcSps(sps: ByteArray): Pair<Int,Int>? {
        // HEVC headers are two bytes, so unescaping starts at offset 2.
        if (sps.size < 4 || ((sps[0].toInt() and 0x7E) shr 1) != HEVC_SPS) return null
        return try {
            val r = BitReader(unescape(sps, 2))
            // Skips the VPS id; the following three bits give the sub-layer count minus one, which
            // sizes the profile_tier_level loop.
            r.skipBits(4)
            val maxSub = r.readBits(3)
            r.skipBits(1)
            skipHevcProfileTierLevel(r, maxSub)
            r.readUnsignedExpGolomb()
            val cf = r.readUnsignedExpGolomb()
            if (cf !in 0..3) return null
            val sepColor = if (cf == 3) r.readBit() == 1 else false
            // HEVC stores luma width and height directly in samples rather than in macroblocks.
            var w = r.readUnsignedExpGolomb(); var h = r.readUnsignedExpGolomb()
            if (r.readBit() == 1) {
                val l = r.readUnsignedExpGolomb(); val right = r.readUnsignedExpGolomb()
                val top = r.readUnsignedExpGolomb(); val bottom = r.readUnsignedExpGolomb()
                val chroma = if (sepColor) 0 else cf
                val sx = if (chroma == 1 || chroma == 2) 2 else 1
                // Unlike H.264, HEVC cropping has no field factor.
                val sy = if (chroma == 1) 2 else 1
                w -= (l + right) * sx; h -= (top + bottom) * sy
            }
            validSize(w, h)
        } catch (_: IllegalArgumentException) { null }
    }

    /**
     * Skips the general profile fields, level, per-sub-layer presence flags, padding and the
     * present sub-layer entries, leaving the reader at the SPS id.
     */
    private fun skipHevcProfileTierLevel(r: BitReader, maxSub: Int) {
        r.skipBits(8); r.skipBits(32); r.skipBits(48); r.skipBits(8)
        val pp = BooleanArray(maxSub); val lp = BooleanArray(maxSub)
        for (i in 0 until maxSub) { pp[i] = r.readBit()==1; lp[i] = r.readBit()==1 }
        // The presence flags are padded with two bits for each of the eight slots not used.
        if (maxSub > 0) r.skipBits((8 - maxSub) * 2)
        for (i in 0 until maxSub) { if (pp[i]) r.skipBits(88); if (lp[i]) r.skipBits(8) }
    }

    // ── Helpers ──

    private fun validSize(w: Int, h: Int): Pair<Int,Int>? {
        // Sizes outside 2..16384 are rejected; the mask clears the lowest bit to round down to
        // even, so 1919 becomes 1918.
        if (w !in 2..16384 || h !in 2..16384) return null
        return (w and 0xFFFFFFFE.toInt()) to (h and 0xFFFFFFFE.toInt())
    }

    /**
     * Drops each 03 that follows two zero bytes and resets the zero count, so 00 00 03 01 becomes
     * 00 00 01; bytes before start are left out.
     */
    internal fun unescape(nal: ByteArray, start: Int): ByteArray {
        val out = ByteArray(nal.size - start); var oi=0; var zc=0
        for (i in start until nal.size) {
            val b = nal[i].toInt() and 0xFF
            if (zc>=2 && b==3) { zc=0; continue }
            out[oi++] = nal[i]; zc = if (b==0) zc+1 else 0
        }
        return out.copyOf(oi)
    }

    // ── Constants ──

    private val HIGH_H264_PROFILES = setOf(44,83,86,100,110,118,122,128,134,135,138,139,244)
    private const val LENGTH_PREFIX_BYTES = 4
    /**
     * Caps how many distinct payloads appendParameterSet keeps per NAL type.
     */
    private const val MAX_PARAMETER_SETS_PER_TYPE = 8
    private const val MAX_VIDEO_DIMENSION = 16384
    /**
     * Every rebuilt output uses this four-byte code, whatever the input used.
     */
    private val START_CODE = byteArrayOf(0,0,0,1)
    private const val H264_SPS = 7; private const val H264_PPS = 8
    private const val HEVC_VPS = 32; private const val HEVC_SPS = 33; private const val HEVC_PPS = 34
}
