/*
 * Checks that a partly downloaded MP4 has exactly one AVC or HEVC video track and at most one AAC
 * audio track, with unencrypted, gap-free samples inside the plan's window. It then returns the
 * container duration in milliseconds. The sample loop fills each PartialTrack with its first and
 * last sample times and its sample count. The checks after the loop read those values. Any broken
 * rule throws IllegalArgumentException from require.
 */
package com.brirolin.core.media.source.impl.cloud

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.abs

internal object CloudDownloadPartialFileValidator {
    /**
     * Capacity of the single reused direct buffer, and the largest sample size accepted.
     */
    private const val MAX_SAMPLE_BYTES = 16 * 1024 * 1024
    /**
     * One second of slack, used for the earliest sample time and when comparing audio with video.
     */
    private const val TOLERANCE_US = 1000 * 1000L

    fun validate(file: File, plan: CloudDownloadPartialPlan): Long = validate(
        file,
        plan,
        CloudDownloadMp4Duration::readUs,
    )

    /**
     * Takes the duration reader as a parameter. The public overload passes
     * CloudDownloadMp4Duration::readUs.
     */
    internal fun validate(
        file: File,
        plan: CloudDownloadPartialPlan,
        movieDurationUs: (File) -> Long,
    ): Long {
        require(plan.videoSpanUs > 0L)
        require(plan.remainingWindowUs > plan.videoSpanUs)
        val extractor = MediaExtractor()
        val tracks = mutableListOf<PartialTrack>()
        try {
            extractor.setDataSource(file.absolutePath)
            // Tracks are added in extractor index order, so sampleTrackIndex can index the tracks
            // list directly.
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                require(format.getString(MediaFormat.KEY_MIME) in setOf("video/avc", "video/hevc", "audio/mp4a-latm"))
                require(format.containsKey(MediaFormat.KEY_DURATION)) { "Missing partial track duration" }
                PartialTrack(format).also {
                    require(it.durationUs > 0L) { "Invalid partial track duration" }
                    if (!it.video) require(it.packetDurationUs > 0L) { "Unknown partial audio framing" }
                    tracks.add(it)
                }
            }
            require(tracks.count { it.video } == 1 && tracks.count { !it.video } <= 1)
            if (plan.expectsAudio) {
                require(tracks.any { !it.video }) { "Missing partial audio track" }
            }
            // With every track selected, advance() walks the samples of all tracks interleaved in
            // one pass.
            tracks.indices.forEach { extractor.selectTrack(it) }
            val buffer = ByteBuffer.allocateDirect(MAX_SAMPLE_BYTES)
            while (extractor.sampleTrackIndex >= 0) {
                val track = tracks[extractor.sampleTrackIndex]
                val sampleUs = extractor.sampleTime
                // Accepted times run from -1,000,000 us to remainingWindowUs.
                require(sampleUs in -TOLERANCE_US..plan.remainingWindowUs) { "Partial packet outside event" }
                require((extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_ENCRYPTED) == 0)
                if (track.sampleCount == 0) {
                    track.firstSampleUs = sampleUs
                    // The first video sample must be a sync sample at exactly 0, so video
                    // lastSampleUs later equals its span.
                    require(!track.video || (sampleUs == 0L && (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0)) {
                        "Partial video must start with a sync sample at zero"
                    }
                } else {
                    // A delta must be positive, so repeated or backward timestamps fail. For
                    // example, if packetDurationUs is 21,333, an audio delta may be 1 to 23,333
                    // us.
                    val maxGap = if (track.video) 500_000L else track.packetDurationUs + 2_000L
                    val delta = sampleUs - track.lastSampleUs
                    require(delta in 1L..maxGap) { "Discontinuous partial packets" }
                }
                buffer.clear()
                val size = extractor.readSampleData(buffer, 0)
                require(size in 1..MAX_SAMPLE_BYTES) { "Unreadable partial sample" }
                track.lastSampleUs = sampleUs
                track.sampleCount++
                extractor.advance()
            }
            tracks.forEach { track ->
                require(track.sampleCount > 0) { "Empty partial track" }
                if (!track.video) {
                    // The audio duration is replaced by the resolved presentation end. A missing
                    // encoder-delay counts as 0.
                    val delay = if (track.format.containsKey("encoder-delay")) track.format.getInteger("encoder-delay") else 0
                    track.durationUs = CloudDownloadAacPresentationEnd.resolve(
                        track.durationUs,
                        track.firstSampleUs,
                        track.lastSampleUs,
                        track.packetDurationUs,
                        delay,
                        track.format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    )
                }
                require(track.durationUs <= plan.remainingWindowUs) { "Partial track extends past requested end" }
                val maxEnd = if (track.video) 500_000L else track.packetDurationUs + 1_000L
                // Duration minus last sample time must be 0..500,000 for video and
                // 1..packetDurationUs+1,000 for audio. For example, audio ending at 10,000,000
                // with its last sample at 9,978,667 leaves 21,333.
                require(track.sampleCount > 0 && (track.durationUs - track.lastSampleUs) in (if (track.video) 0L else 1L)..maxEnd) {
                    "Invalid partial track end"
                }
            }
            val video = tracks.single { it.video }
            // The video's first-to-last span must match videoSpanUs within 1 ms.
            require(abs(video.lastSampleUs - video.firstSampleUs - plan.videoSpanUs) <= 1000L) {
                "Partial file differs from source timeline"
            }
            require(video.durationUs <= plan.remainingWindowUs) { "Partial video extends past requested end" }
            tracks.filter { !it.video }.forEach {
                // Audio must start within 1 s of video and have a duration within 1 s of video's.
                require(abs(it.firstSampleUs - video.firstSampleUs) <= TOLERANCE_US && abs(it.durationUs - video.durationUs) <= TOLERANCE_US) {
                    "Partial audio does not cover video"
                }
                require(it.durationUs <= plan.remainingWindowUs) { "Partial audio extends past requested end" }
            }
        } finally {
            extractor.release()
        }

        // The container is read only after the extractor is released.
        val containerDuration = movieDurationUs(file)
        require(
            containerDuration in 1L..plan.remainingWindowUs &&
                abs(containerDuration - tracks.maxOf { it.durationUs }) <= 1000L
        ) {
            "Partial container duration disagrees with tracks"
        }
        // Container duration rounded to milliseconds.
        return (containerDuration + 500L) / 1000L
    }

    private class PartialTrack(val format: MediaFormat) {
        val mime: String = requireNotNull(format.getString(MediaFormat.KEY_MIME))
        val video = mime == "video/avc" || mime == "video/hevc"
        var durationUs: Long = format.getLong(MediaFormat.KEY_DURATION)
        /**
         * Long.MIN_VALUE marks "no sample yet" until the loop sets the first sample time.
         */
        var firstSampleUs = Long.MIN_VALUE
        var lastSampleUs = Long.MIN_VALUE
        var sampleCount = 0
        /**
         * Video has no packet duration. For audio, csd-0 is copied through duplicate(), so the
         * format's own buffer position does not move.
         */
        val packetDurationUs = if (video) {
            0L
        } else {
            CloudDownloadAudioTail.packetDurationUs(
                format.getByteBuffer("csd-0")?.duplicate()?.let { copy ->
                    ByteArray(copy.remaining()).also(copy::get)
                },
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
            )
        }
    }
}
