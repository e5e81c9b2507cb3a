/*
 * Checks that a downloaded MP4 is complete and decodable, then returns its duration in
 * milliseconds. It opens the file with MediaExtractor and requires exactly one AVC or HEVC video
 * track, with only AAC audio beside it. It then reads every sample of every track to confirm none
 * is encrypted, empty or oversized. The duration comes from an injectable function,
 * CloudDownloadMp4Duration::readUs by default, which runs after the extractor is released. Every
 * failed check throws IllegalArgumentException.
 */
package com.brirolin.core.media.source.impl.cloud

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.nio.ByteBuffer

/**
 * Rejects incomplete or undecodable downloads.
 */
internal object CloudDownloadFileValidator {
    private const val MAX_SAMPLE_SIZE = 16 * 1024 * 1024

    fun durationMs(file: File, requireAudio: Boolean): Long =
        durationMs(file, requireAudio, CloudDownloadMp4Duration::readUs)

    internal fun durationMs(
        file: File,
        requireAudio: Boolean,
        movieDurationUs: (File) -> Long
    ): Long {
        // A missing, directory or zero-length file fails before any extractor is created.
        require(file.isFile && file.length() > 0L) { "Empty download file" }
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            // A track without a MIME key fails via requireNotNull; several AAC tracks are
            // accepted, but not several video tracks.
            val formats = List(extractor.trackCount) { extractor.getTrackFormat(it) }
            val mimes = formats.map { requireNotNull(it.getString(MediaFormat.KEY_MIME)) }
            require(mimes.count { it in VIDEO_MIMES } == 1) { "Missing download video" }
            val supported = VIDEO_MIMES + setOf(MediaFormat.MIMETYPE_AUDIO_AAC)
            require(mimes.all { it in supported }) { "Unsupported download track" }
            if (requireAudio) {
                require(MediaFormat.MIMETYPE_AUDIO_AAC in mimes) { "Missing encoded download audio" }
            }

            val samples = IntArray(formats.size)
            // Selecting all tracks makes the extractor interleave samples from every track, so one
            // pass visits the whole file; sampleTrackIndex drops below zero at the end.
            repeat(formats.size) { extractor.selectTrack(it) }
            val buffer = ByteBuffer.allocateDirect(MAX_SAMPLE_SIZE)
            while (extractor.sampleTrackIndex >= 0) {
                val track = extractor.sampleTrackIndex
                require(track in formats.indices) { "Invalid download track" }
                require((extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_ENCRYPTED) == 0) {
                    "Encrypted download sample"
                }
                // Only the first sample of each video track is checked, so a video stream that
                // does not begin with a key frame is rejected.
                if (
                    mimes[track].startsWith("video/") &&
                    samples[track] == 0 &&
                    (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) == 0
                ) {
                    throw IllegalArgumentException("Download must start with a sync sample")
                }
                buffer.clear()
                // The buffer is exactly the limit in size, so any result outside 1..16 MiB,
                // including -1 for no sample, is rejected.
                val size = extractor.readSampleData(buffer, 0)
                require(size in 1..MAX_SAMPLE_SIZE) { "Unreadable download sample" }
                samples[track] += 1
                extractor.advance()
            }
            // Every selected track must have yielded at least one sample, so a file whose header
            // lists a track without data fails.
            require(samples.all { it > 0 }) { "Empty download track" }
        } finally {
            extractor.release()
        }

        val durationUs = movieDurationUs(file)
        // The upper bound keeps the +500 from overflowing; rounding is to nearest, so 1_499_500 µs
        // gives 1500 ms and 1_499_499 µs gives 1499 ms.
        require(durationUs in 1 until (Long.MAX_VALUE - 500)) { "Invalid download duration" }
        return (durationUs + 500) / 1_000
    }

    private val VIDEO_MIMES = setOf(
        MediaFormat.MIMETYPE_VIDEO_AVC,
        MediaFormat.MIMETYPE_VIDEO_HEVC
    )
}
