/*
 * Keeps, for each channel, a pending playback UTC marker stored in milliseconds along with its
 * play type. A marker of quality 2 is not replaced by a later type-1 marker. It also has two raw
 * maps, boundUtc and utcAnchors, that start empty.
 */
package com.tg.app.camera;

import java.util.HashMap;

public final class TimedCommandRegistry {
    public final HashMap<Integer, PlaybackUtc> pendingUtc = new HashMap<>();
    public final HashMap boundUtc = new HashMap<>();
    public final HashMap utcAnchors = new HashMap<>();

    /**
     * Markers with seconds of 0 or less, or a play type other than 1 or 2, are ignored. Otherwise
     * the seconds are stored times 1000, e.g. 1700 becomes 1700000.
     */
    public final void registerUtcMarker(int channel, long timestampSeconds, int playType) {
        if (timestampSeconds <= 0) {
            return;
        }
        // keeps the millisecond conversion below from overflowing
        if (timestampSeconds > 9223372036854775L) {
            return;
        }
        if (playType != 1 && playType != 2) {
            return;
        }
        PlaybackUtc existing = pendingUtc.get(channel);
        // Suppose the existing entry has quality 2. A type-1 marker is then dropped, while a
        // type-2 marker replaces it; any entry of another quality is always overwritten.
        if (existing != null && existing.quality == 2 && playType == 1) {
            return;
        }
        pendingUtc.put(channel, new PlaybackUtc(timestampSeconds * 1000L, playType));
    }
}
