/*
 * Defers a stop only when one was requested, the decoder is active and the surface is not
 * rendering; every other combination returns false.
 */
package com.tg.data.media;

final class VideoDecoderStopPolicy {
    private VideoDecoderStopPolicy() {
    }

    public static boolean shouldDeferStop(boolean stopRequested,
                                          boolean surfaceRendering,
                                          boolean decoderActive) {
        return stopRequested && !surfaceRendering && decoderActive;
    }
}
