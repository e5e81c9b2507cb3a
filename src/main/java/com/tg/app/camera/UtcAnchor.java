package com.tg.app.camera;

/**
 * An authoritative UTC bound to the frame timestamp it arrived with; later provisional markers
 * are checked against utc + (timestamp delta).
 */
public final class UtcAnchor {
    public final long utc;
    public final long timestamp;

    public UtcAnchor(long utc, long timestamp) {
        this.utc = utc;
        this.timestamp = timestamp;
    }
}
