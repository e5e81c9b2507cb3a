/*
 * Filters stale asynchronous responses with a generation counter. Each beginRequest or invalidate
 * call increments the generation, so any number handed out earlier stops matching. canCommit also
 * requires the screen to be resumed and focused. All methods synchronise on the same instance.
 */
package com.tg.app.playback;

/**
 * 消息云录像播放请求门禁：用于过滤过期请求的异步响应。
 */
public final class MessageVideoPlaybackRequestGate {

    public long generation;
    public boolean active;

    public synchronized long beginRequest() {
        active = true;
        generation++;
        return generation;
    }

    public synchronized long invalidate() {
        // Clears active as well, so even the current generation fails isActiveRequest until
        // beginRequest is called again.
        active = false;
        generation++;
        return generation;
    }

    public synchronized boolean isActiveRequest(long requestGeneration) {
        return active && requestGeneration == generation;
    }

    public synchronized long currentGeneration() {
        return generation;
    }

    public synchronized boolean canCommit(long requestGeneration, boolean resumed, boolean hasWindowFocus) {
        return isActiveRequest(requestGeneration) && resumed && hasWindowFocus;
    }
}
