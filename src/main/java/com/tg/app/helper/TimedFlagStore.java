/*
 * Keeps a map from string ids to timestamped active states, plus a separate set of flagged ids.
 * putAndFlag flags an id when its stored value goes from not active past a baseline to active past
 * it. All methods synchronize on the store instance.
 */
package com.tg.app.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TimedFlagStore {

    /**
     * Immutable pair of a timestamp and an active bit.
     */
    public static final class TimedValue {
        public final long timestamp;
        public final boolean active;

        public TimedValue(long timestamp, boolean active) {
            this.timestamp = timestamp;
            this.active = active;
        }

        /**
         * Needs both the active bit and a timestamp strictly above the baseline, so a timestamp
         * equal to the baseline does not count.
         */
        public boolean isActiveAfter(long baseline) {
            return active && timestamp > baseline;
        }
    }

    public final Map<String, TimedValue> entries = new HashMap<>();
    public final Set<String> keys = new HashSet<>();

    /**
     * An existing entry is never overwritten, even if its state differs.
     */
    public synchronized void putIfAbsent(String id, long expireSeconds, boolean state) {
        if (!hasEntry(id)) {
            entries.put(id, new TimedValue(expireSeconds, state));
        }
    }

    public synchronized boolean hasEntry(String id) {
        return entries.containsKey(id);
    }

    /**
     * Clears only the flag; the id's entry in the map stays.
     */
    public synchronized void removeKey(String id) {
        keys.remove(id);
    }

    public synchronized boolean isFlagged(String id) {
        return keys.contains(id);
    }

    // Flags the id when its value turns active after the baseline
    public synchronized boolean putAndFlag(String id, long expireSeconds, boolean state, long validSeconds) {
        // Null or empty ids are rejected without touching the map.
        if (id == null || id.isEmpty()) {
            return false;
        }

        TimedValue current = new TimedValue(expireSeconds, state);
        // put returns the replaced value, or null on the first put, so a first put never flags.
        TimedValue previous = entries.put(id, current);

        // Example with baseline 150: previous (100, true) is not active after 150, and current
        // (200, true) is, so the id is flagged. A later (300, true) put does not flag again.
        boolean triggers = previous != null
                && !previous.isActiveAfter(validSeconds)
                && current.isActiveAfter(validSeconds);
        if (triggers) {
            keys.add(id);
        }
        return triggers;
    }
}
