package com.tg.data.media;

import android.os.SystemClock;

import androidx.core.util.Consumer;

/**
 * Counts stutters of a playing video: a gap between two shown frames longer than
 * STUTTER_THRESHOLD_MS is a stutter, and what it lasts beyond that threshold adds to the stutter
 * time. Counting runs from onStart; onStop hands the totals to onSnapshotCallback.
 */
public class StutterDetector {
    public static final long STUTTER_THRESHOLD_MS = 500;

    public Consumer<StutterStats> onSnapshotCallback;

    private boolean running;
    private long lastFrameAtMs;
    private int count;
    private long durationMs;

    public synchronized void onStart() {
        running = true;
        lastFrameAtMs = 0;
        count = 0;
        durationMs = 0;
    }

    public void onFramePresent() {
        onFramePresent(SystemClock.elapsedRealtime());
    }

    synchronized void onFramePresent(long nowMs) {
        if (!running) {
            return;
        }
        if (lastFrameAtMs > 0) {
            long gap = nowMs - lastFrameAtMs;
            if (gap > STUTTER_THRESHOLD_MS) {
                count++;
                durationMs += gap - STUTTER_THRESHOLD_MS;
            }
        }
        lastFrameAtMs = nowMs;
    }

    public synchronized StutterStats getCurrentStats() {
        return new StutterStats(count, durationMs);
    }

    public void onStop() {
        StutterStats stats;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            stats = new StutterStats(count, durationMs);
        }
        Consumer<StutterStats> callback = onSnapshotCallback;
        if (callback != null) {
            callback.accept(stats);
        }
    }
}
