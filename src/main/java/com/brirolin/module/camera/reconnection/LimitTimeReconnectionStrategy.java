package com.brirolin.module.camera.reconnection;

import android.os.SystemClock;

/**
 * Retries until timeoutMs have passed since the first failure after the last success.
 */
public class LimitTimeReconnectionStrategy extends ReconnectionStrategy {
    private final long timeoutMs;
    private long firstFailureAt = -1;

    public LimitTimeReconnectionStrategy(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public synchronized void reset() {
        firstFailureAt = -1;
    }

    @Override
    protected synchronized boolean shouldRetry() {
        long now = SystemClock.elapsedRealtime();
        if (firstFailureAt < 0) {
            firstFailureAt = now;
        }
        return now - firstFailureAt < timeoutMs;
    }
}
