package com.brirolin.module.socket;

/**
 * @noinspection unused
 */
public final class SocketStatus {

    public String state = "UNKNOWN";
    public boolean connected = false;
    public String url = "";
    public String reason = "";
    public long updateTimeMs = 0L;

    public SocketStatus(String name) {
    }

    /**
     * Writes under the status's own lock. Null url or reason is stored as an empty string.
     */
    public static void update(SocketStatus status, String state, boolean connected, String url, String reason) {
        synchronized (status) {
            status.state = state;
            status.connected = connected;
            status.url = url != null ? url : "";
            status.reason = reason != null ? reason : "";
            status.updateTimeMs = System.currentTimeMillis();
        }
    }
}
