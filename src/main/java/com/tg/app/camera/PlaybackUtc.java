package com.tg.app.camera;

/**
 * A playback UTC marker in milliseconds; quality 2 is authoritative, 1 provisional.
 */
public final class PlaybackUtc {
    public final long utc;
    public final int quality;

    public PlaybackUtc(long utc, int quality) {
        this.utc = utc;
        this.quality = quality;
    }
}
