package com.brirolin.core.media.source.impl.cloud;

import org.jetbrains.annotations.NotNull;

public final class CloudDownloadFailurePolicy {
    @NotNull
    public static final CloudDownloadFailurePolicy INSTANCE = new CloudDownloadFailurePolicy();

    /**
     * True for a 404 at a 5-second-aligned start position that lies before the
     * last full 5-second boundary of the video.
     */
    public static boolean isPrerollProbe(
            boolean playMode,
            boolean downloadPreroll,
            int httpCode,
            long startPositionMs,
            long videoDurationMs) {
        // For example, with a duration of 17300 the last boundary is 15000. Starts 5000 and 10000
        // match, and 15000 does not.
        return downloadPreroll && playMode && httpCode == 404 && videoDurationMs > 0L &&
                startPositionMs > 0L && startPositionMs % 5000L == 0L &&
                startPositionMs < videoDurationMs / 5000L * 5000L;
    }
}
