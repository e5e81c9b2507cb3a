package com.tg.app.camera;

import java.util.HashMap;

public final class TimedCommandRegistry {
    public final HashMap<Integer, TimedCommand> timedByChannel = new HashMap<>();
    public final HashMap timestampsByChannel = new HashMap<>();
    public final HashMap flagsByChannel = new HashMap<>();

    /**
     * Ignores non-positive times and types other than 1 or 2. A stored type 2 is never replaced by
     * type 1, so (0, 5, 1) after (0, 3, 2) is dropped.
     */
    public final void setTimedCommand(int channel, long timestampSeconds, int playType) {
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
        TimedCommand existing = timedByChannel.get(channel);
        if (existing != null && existing.type == 2 && playType == 1) {
            return;
        }
        // Stores milliseconds, so 5 seconds becomes 5000.
        timedByChannel.put(channel, new TimedCommand(timestampSeconds * 1000L, playType));
    }
}
