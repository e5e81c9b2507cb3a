/*
 * Rewrites a downloaded MP4 so its video starts at a planned head-hold offset and every track
 * stops at the planned duration, then checks the result before it replaces the original. For
 * rewrite, remuxTrackEnds first scans every sample to fill each TrackState and validate the
 * source. It then remuxes into a temp file through copyTrackSamples and closes each track with an
 * end-of-stream marker. The returned track ends feed the Android 10 tail repair, and
 * verifyFinalizedFile gates the rename. TrackState is shared mutable state, so the order scan,
 * then addTrack, then copy must be kept. extendVideoTail instead measures the video track, copies
 * the file and asks the tail fix to extend it.
 */
package com.brirolin.core.media.source.impl.cloud

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.os.Build
import com.tg.appcommon.android.TGLog
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.abs

/**
 * 云下载的本地 MP4 收尾器：按时间轴计划重新封装样本，并校验输出结尾。
 */
internal object CloudDownloadMp4Finalizer {

    private const val TAG = "CloudDownloadMp4Finalizer"
    const val MICROS_PER_SECOND = 1_000_000L
    /**
     * Hard upper bound for any single sample and for the copy buffer; remuxTrackEnds rejects the
     * download if the computed buffer size ends up above it.
     */
    const val MAX_SAMPLE_BYTES = 16 * 1024 * 1024

    /**
     * packetCount, firstUs and lastUs describe source timestamps from the scan pass; the event
     * fields describe samples actually written, in output time.
     */
    class TrackState(
        val trackIndex: Int,
        val format: MediaFormat,
        val isVideo: Boolean,
    ) {
        var packetCount: Int = 0
        /**
         * Long.MIN_VALUE only marks "unset"; code checks packetCount or eventSampleCount instead
         * of comparing against this value.
         */
        var firstUs: Long = Long.MIN_VALUE
        var lastUs: Long = Long.MIN_VALUE
        /**
         * -1 means the track was not added to the muxer; copyTrackSamples selects only tracks
         * whose index is at least 0.
         */
        var muxerTrackIndex: Int = -1
        var eventSampleCount: Int = 0
        var eventFirstUs: Long = Long.MIN_VALUE
        var eventLastUs: Long = Long.MIN_VALUE
    }

    /**
     * Returns durationMs unchanged on success and throws on any failed step; multiplyExact throws
     * on overflow, and single throws unless there is exactly one video track.
     */
    fun extendVideoTail(file: File, durationMs: Long, accurate: Boolean): Long {
        val targetUs = Math.multiplyExact(durationMs, 1_000L)
        val extractor = MediaExtractor()
        val result = try {
            extractor.setDataSource(file.absolutePath)
            val videoTrack = (0 until extractor.trackCount).single { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)
                    ?.startsWith("video/") == true
            }
            extractor.selectTrack(videoTrack)
            val first = extractor.sampleTime
            var last = first
            var count = 0
            // Counts the video samples and keeps the last timestamp, e.g. samples at 0, 33333 and
            // 66666 give count 3, first 0 and last 66666.
            while (extractor.sampleTrackIndex >= 0) {
                count += 1
                last = extractor.sampleTime
                extractor.advance()
            }
            // endUs is the requested target, not a measured end, so the tail fix receives where
            // the video should stop.
            CloudDownloadTrackEnd(
                video = true,
                sampleCount = count,
                firstUs = first,
                lastUs = last,
                endUs = targetUs,
            )
        } finally {
            extractor.release()
        }

        // The temp file sits in the same directory as the target, so renameTo replaces it in
        // place, and the original stays untouched until every check passes.
        val output = File.createTempFile("cloud-tail-", ".mp4", file.absoluteFile.parentFile)
        try {
            file.copyTo(output, overwrite = true)
            CloudDownloadAndroid10TailFix.extendVideoTail(output, result, targetUs)
            verifyFinalizedFile(output, targetUs)
            // The validator's duration must equal the request exactly, with no tolerance.
            check(CloudDownloadFileValidator.durationMs(output, accurate) == durationMs) {
                "Unexpected extended download duration"
            }
            check(output.renameTo(file)) { "Cannot replace completed download" }
        } finally {
            // After a successful rename the temp path no longer exists; on failure this removes
            // the partial output.
            output.delete()
        }
        return durationMs
    }

    /**
     * durationUs must be a whole number of milliseconds because verifyFinalizedFile compares the
     * container duration in ms against durationUs / 1000; 10_000_500 would be rejected here.
     */
    fun rewrite(file: File, plan: CloudDownloadTimelinePlan) {
        require(plan.durationUs > 0L && plan.durationUs % 1_000L == 0L)
        require(plan.headHoldUs in 0L..1_000_000L)
        require(plan.durationUs > plan.headHoldUs)

        val output = File.createTempFile(
            "cloud-timeline-",
            ".mp4",
            file.absoluteFile.parentFile,
        )
        try {
            val trackEnds = remuxTrackEnds(file = file, output = output, plan = plan)
            // The repair lambda patches the temp file using the track ends from the remux, and the
            // verify lambda checks it against the same target.
            CloudDownloadAndroid10TailFix.repairAndVerify(
                sdkInt = Build.VERSION.SDK_INT,
                repair = {
                    CloudDownloadAndroid10TailFix.repair(
                        file = output,
                        ends = trackEnds,
                        targetUs = plan.durationUs,
                    )
                    TGLog.i(TAG, "[android10-tail-fix] targetUs=${plan.durationUs}")
                },
                verify = { verifyFinalizedFile(output, plan.durationUs) },
            )
            if (!output.renameTo(file)) {
                throw IllegalStateException("Cannot replace completed download")
            }
        } finally {
            output.delete()
        }
    }

    fun remuxTrackEnds(
        file: File,
        output: File,
        plan: CloudDownloadTimelinePlan,
    ): List<CloudDownloadTrackEnd> {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        val result = ArrayList<CloudDownloadTrackEnd>()
        try {
            extractor.setDataSource(file.absolutePath)
            // Each track must be AVC, HEVC or AAC; a missing MIME fails requireNotNull. The list
            // is built in track order, so states[sampleTrackIndex] finds the right state.
            val states = (0 until extractor.trackCount).map { index ->
                val format = extractor.getTrackFormat(index)
                val mime = requireNotNull(format.getString(MediaFormat.KEY_MIME))
                require(
                    mime in setOf(
                        MediaFormat.MIMETYPE_VIDEO_AVC,
                        MediaFormat.MIMETYPE_VIDEO_HEVC,
                        MediaFormat.MIMETYPE_AUDIO_AAC,
                    ),
                ) { "Unsupported download track: $mime" }
                TrackState(index, format, mime.startsWith("video/"))
            }
            val video = states.single { it.isVideo }
            states.forEach { extractor.selectTrack(it.trackIndex) }
            // The starting buffer size is the largest declared KEY_MAX_INPUT_SIZE, at least 1,
            // with 4 MiB assumed for a track that declares none.
            var maxSampleBytes = states.maxOf { state ->
                if (state.format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    state.format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE).coerceAtLeast(1)
                } else {
                    4 * 1024 * 1024
                }
            }
            // The first pass reads the interleaved samples of all tracks without copying data,
            // only to collect bounds and validate them.
            while (extractor.sampleTrackIndex >= 0) {
                val state = states[extractor.sampleTrackIndex]
                val sampleUs = extractor.sampleTime
                // Timestamps must strictly increase per track; a repeated timestamp is rejected
                // too.
                require(state.packetCount == 0 || sampleUs > state.lastUs) {
                    "Non-monotonic download packets"
                }
                require(extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_ENCRYPTED == 0)
                if (state.packetCount == 0) {
                    state.firstUs = sampleUs
                    // The first video sample must be a sync sample, so the output starts on a
                    // decodable frame.
                    require(!state.isVideo || extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                        "Download does not start with a sync sample"
                    }
                }
                state.lastUs = sampleUs
                state.packetCount += 1
                // sampleSize is only read on API 28 and newer; on older devices the buffer relies
                // on the declared max input sizes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val size = extractor.sampleSize
                    require(size in 0L..MAX_SAMPLE_BYTES.toLong()) { "Invalid download sample size" }
                    maxSampleBytes = maxOf(maxSampleBytes, size.toInt())
                }
                extractor.advance()
            }

            require(video.packetCount > 0) { "Empty download video" }
            // Maps source time to output time so the first video sample lands at headHoldUs, e.g.
            // firstUs 5_000_000 with a hold of 200_000 gives a shift of -4_800_000.
            val shiftUs = plan.headHoldUs - video.firstUs
            // The source video span plus the hold must be within 1 s of the planned duration, e.g.
            // span 9_500_000 plus hold 200_000 against 10_000_000 is off by 300_000 and passes.
            require(
                abs((video.lastUs - video.firstUs) + plan.headHoldUs - plan.durationUs) <= 1_000_000L,
            ) {
                "Download output differs from event by more than the edge allowance"
            }
            if (plan.verifyAudioTail) {
                val audioTracks = states.filter { !it.isVideo && it.packetCount > 0 }
                // Fails when there is no audio track with packets; otherwise every such track must
                // pass coversEnd, and each result is logged.
                val covered = audioTracks.isNotEmpty() && audioTracks.all { track ->
                    val packetEndUs = estimateAudioEndUs(track)
                    val coversEnd = CloudDownloadAudioTail.coversEnd(
                        pos = plan.durationUs,
                        start = shiftUs,
                        durationUs = packetEndUs,
                    )
                    TGLog.i(
                        TAG,
                        "[audio-tail] covered=$coversEnd " +
                            "targetUs=${plan.durationUs} videoOriginUs=${video.firstUs} " +
                            "offsetUs=$shiftUs audioFirstUs=${track.firstUs} " +
                            "audioLastUs=${track.lastUs} audioEndUs=$packetEndUs packets=${track.packetCount}",
                    )
                    coversEnd
                }
                require(covered) { "Missing tail audio in completed download" }
            }
            // Checked only after the scan, because on API 28 and newer real sample sizes can raise
            // maxSampleBytes.
            require(maxSampleBytes <= MAX_SAMPLE_BYTES) { "Download samples too large" }

            // Video is always kept; another track is kept only if its shifted span overlaps [0,
            // durationUs), e.g. audio ending at source 4_700_000 with shift -4_800_000 ends at
            // -100_000 and is dropped.
            val selected = states.filter { state ->
                state.packetCount > 0 && (
                    state.isVideo ||
                        state.lastUs + shiftUs >= 0L && state.firstUs + shiftUs < plan.durationUs
                    )
            }
            muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Carries the source video rotation into the output as an orientation hint.
            if (video.format.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(video.format.getInteger(MediaFormat.KEY_ROTATION))
            }
            selected.forEach { state ->
                state.muxerTrackIndex = muxer.addTrack(state.format)
            }
            muxer.start()
            // All states are passed, but only tracks given a muxer index are read, so dropped
            // tracks never reach writeSampleData.
            copyTrackSamples(
                file = file,
                muxer = muxer,
                tracks = states,
                videoOriginUs = video.firstUs,
                shiftUs = shiftUs,
                sampleBufferBytes = maxSampleBytes,
                plan = plan,
            )
            // Video can have packets yet none inside [0, durationUs), which would leave no video
            // in the output.
            require(video.eventSampleCount > 0) { "No video samples inside event" }

            // A zero-length sample flagged END_OF_STREAM, timed at limitUs, marks where each
            // written track ends.
            val terminalBuffer = ByteBuffer.allocateDirect(0)
            selected.filter { it.eventSampleCount > 0 }.forEach { state ->
                val limitUs = if (state.isVideo) plan.durationUs else clampEndUs(state, shiftUs, plan.durationUs)
                require(limitUs > state.eventLastUs) { "Invalid last sample duration" }
                val info = MediaCodec.BufferInfo().apply {
                    set(0, 0, limitUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                }
                muxer.writeSampleData(state.muxerTrackIndex, terminalBuffer, info)
                // The ends are recorded in output time for the Android 10 tail repair.
                result += CloudDownloadTrackEnd(
                    video = state.isVideo,
                    sampleCount = state.eventSampleCount,
                    firstUs = state.eventFirstUs,
                    lastUs = state.eventLastUs,
                    endUs = limitUs,
                )
            }
            muxer.stop()
        } finally {
            // runCatching keeps a failing extractor release from skipping the muxer release; muxer
            // stays null if creation was never reached.
            runCatching { extractor.release() }
            muxer?.release()
        }
        return result
    }

    /**
     * A second pass with a fresh extractor copies the sample data; it assumes the muxer is already
     * started and the muxer indexes are set.
     */
    fun copyTrackSamples(
        file: File,
        muxer: MediaMuxer,
        tracks: List<TrackState>,
        videoOriginUs: Long,
        shiftUs: Long,
        sampleBufferBytes: Int,
        plan: CloudDownloadTimelinePlan,
    ) {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            tracks.filter { it.muxerTrackIndex >= 0 }
                .forEach { extractor.selectTrack(it.trackIndex) }
            val sample = ByteBuffer.allocateDirect(sampleBufferBytes)
            val info = MediaCodec.BufferInfo()
            while (extractor.sampleTrackIndex >= 0) {
                val state = tracks[extractor.sampleTrackIndex]
                val sourceUs = extractor.sampleTime
                // 视频首帧固定落在 0，其余样本整体平移 shiftUs
                val outputUs = if (state.isVideo && sourceUs == videoOriginUs) 0L else sourceUs + shiftUs
                // Skips samples that land before 0, such as audio ahead of the video origin, and
                // any sample at or after the planned end.
                if (outputUs in 0L until plan.durationUs) {
                    sample.clear()
                    val size = extractor.readSampleData(sample, 0)
                    // A read of zero bytes, -1, or more than the buffer holds fails the rewrite.
                    check(size in 1..sampleBufferBytes) { "Cannot read download sample" }
                    info.set(
                        0,
                        size,
                        outputUs,
                        if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                            MediaCodec.BUFFER_FLAG_KEY_FRAME
                        } else {
                            0
                        },
                    )
                    muxer.writeSampleData(state.muxerTrackIndex, sample, info)
                    // The event fields hold output timestamps, which remuxTrackEnds later uses for
                    // the end marker and the returned track ends.
                    if (state.eventSampleCount == 0) state.eventFirstUs = outputUs
                    state.eventLastUs = outputUs
                    state.eventSampleCount += 1
                }
                extractor.advance()
            }
        } finally {
            extractor.release()
        }
    }

    /**
     * Gathers the codec config bytes, copied from a duplicate so the format's own buffer position
     * is unchanged, the sample rate (0 if absent) and the declared duration (null if absent), then
     * lets CloudDownloadAudioTail compute the end from lastUs in source time.
     */
    fun estimateAudioEndUs(track: TrackState): Long {
        val csd = track.format.getByteBuffer("csd-0")?.duplicate()?.let { buffer ->
            ByteArray(buffer.remaining()).also { buffer.get(it) }
        }
        val sampleRate = if (track.format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            track.format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        } else {
            0
        }
        val declaredDurationUs = if (track.format.containsKey(MediaFormat.KEY_DURATION)) {
            track.format.getLong(MediaFormat.KEY_DURATION)
        } else {
            null
        }
        return CloudDownloadAudioTail.coverageEndUs(
            track.lastUs,
            declaredDurationUs,
            CloudDownloadAudioTail.packetDurationUs(csd, sampleRate),
        )
    }

    /**
     * Uses the shifted declared duration when it lies past the last written sample; otherwise it
     * adds one 1024-sample AAC frame, e.g. 48000 Hz gives 21_333 µs, so a last sample at 9_990_000
     * yields 10_011_333, which is capped at outputEndUs.
     */
    fun clampEndUs(track: TrackState, shiftUs: Long, outputEndUs: Long): Long {
        val declared = if (track.format.containsKey(MediaFormat.KEY_DURATION)) {
            track.format.getLong(MediaFormat.KEY_DURATION) + shiftUs
        } else {
            Long.MIN_VALUE
        }
        val sampleRate = track.format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val frameUs = 1_024 * MICROS_PER_SECOND / sampleRate
        return minOf(outputEndUs, if (declared > track.eventLastUs) declared else track.eventLastUs + frameUs)
    }

    /**
     * The container duration in ms must equal targetDurationUs / 1000, for example 10000 for
     * 10_000_000; a missing or non-numeric value fails as null.
     */
    fun verifyFinalizedFile(file: File, targetDurationUs: Long) {
        val metadata = MediaMetadataRetriever()
        try {
            metadata.setDataSource(file.absolutePath)
            val finalizedMs = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
            check(finalizedMs == targetDurationUs / 1_000L) {
                "Unexpected finalized duration: $finalizedMs ms"
            }
        } finally {
            metadata.release()
        }
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                val durationUs = format.getLong(MediaFormat.KEY_DURATION)
                // Every track may reach at most 1 µs past the target, and video must end within 1
                // µs of it.
                check(durationUs <= targetDurationUs + 1L) { "Track exceeds event end" }
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("video/") == true) {
                    check(abs(durationUs - targetDurationUs) <= 1L) { "Video end is not exact" }
                }
            }
        } finally {
            extractor.release()
        }
    }
}
