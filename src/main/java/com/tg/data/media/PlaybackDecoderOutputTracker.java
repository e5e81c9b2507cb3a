/*
 * Bounded map from decoder input sequence numbers to the frame and callback generation recorded at
 * queue time, so output handling can look them up once with take.
 */
package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers decoder input metadata, keyed by input sequence number, until it is taken
 * for the matching output. Only the most recent entries are kept.
 */
final class PlaybackDecoderOutputTracker {
    /**
     * With 128 entries held, queueing a 129th drops the oldest inserted key, and a later take of
     * that key returns null.
     */
    private static final int MAX_PENDING = 128;

    public static final class Output {
        final AVFrames frame;
        final long callbackGeneration;

        public Output(AVFrames frame, long callbackGeneration) {
            this.frame = frame;
            this.callbackGeneration = callbackGeneration;
        }

        /**
         * Preroll frames are reported as not visible.
         */
        public boolean visible() {
            return !frame.isPlaybackPreroll();
        }
    }

    private final Map<Long, Output> pending = new LinkedHashMap<>();

    public void clear() {
        pending.clear();
    }

    public void queue(long sequenceNumber, AVFrames frame, long callbackGeneration) {
        // Re-queuing an existing key replaces its value but keeps its original insertion position,
        // so it is evicted as if it had been queued at that earlier time.
        pending.put(sequenceNumber, new Output(frame, callbackGeneration));
        while (pending.size() > MAX_PENDING) {
            Iterator<Long> iterator = pending.keySet().iterator();
            iterator.next();
            iterator.remove();
        }
    }

    public Output take(long sequenceNumber) {
        // The entry is removed on read, so a second take for the same number returns null.
        return pending.remove(sequenceNumber);
    }
}
