/*
 * Finds a usable AAC presentation end. The raw end is used if its span after start is within the
 * allowed span. Otherwise it uses the raw end minus the trailing frames' duration, but only when a
 * negative end offset matches that duration within 1000 us. Every other case throws
 * IllegalArgumentException.
 */
package com.brirolin.core.media.source.impl.cloud;

import org.jetbrains.annotations.NotNull;

public final class CloudDownloadAacPresentationEnd {
    @NotNull
    public static final CloudDownloadAacPresentationEnd INSTANCE = new CloudDownloadAacPresentationEnd();

    public static long resolve(
            long rawEndUs,
            long endOffsetUs,
            long startUs,
            long durationMs,
            int frameCount,
            int sampleRate) {
        if (rawEndUs <= 0L || durationMs <= 0L || sampleRate <= 0) throw new IllegalArgumentException("Failed requirement.");
        long toleranceUs = (durationMs + 1000L);
        long rawSpanUs = rawEndUs - startUs;
        if (rawSpanUs >= 1L && rawSpanUs <= toleranceUs) return rawEndUs;
        // Duration of the trailing frames in microseconds; e.g. 1024 frames at 48000 Hz gives
        // 21333, so an offset of -21333 passes the check below.
        long trailingDurationUs = (1_000_000L * frameCount) / sampleRate;
        if (
            frameCount <= 0 ||
            trailingDurationUs < 1L || trailingDurationUs > 1_000_000L ||
            endOffsetUs >= 0L ||
            Math.abs(endOffsetUs + trailingDurationUs) > 1000L
        ) {
            throw new IllegalArgumentException("Unproven AAC presentation offset");
        }
        long constrainedEndUs = rawEndUs - trailingDurationUs;
        if (constrainedEndUs > 0L) {
            long constrainedSpanUs = constrainedEndUs - startUs;
            if (constrainedSpanUs >= 1L && constrainedSpanUs <= toleranceUs) return constrainedEndUs;
        }
        throw new IllegalArgumentException("Invalid AAC presentation end");
    }
}
