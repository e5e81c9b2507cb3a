package com.brirolin.module.socket;

/**
 * @noinspection unused
 */
public final class SocketStatus {

    public String state = "UNKNOWN";
    public boolean connected = false;
    public String reason = "";
    public String detail = "";
    public long updateTime = 0L;

    public SocketStatus(String name) {
    }

    /**
     * Writes under the status's own lock. Null reason or detail is stored as an empty string.
     */
    public static void update(SocketStatus status, String state, boolean connected, String reason, String detail) {
        synchronized (status) {
            status.state = state;
            status.connected = connected;
            status.reason = reason != null ? reason : "";
            status.detail = detail != null ? detail : "";
            status.updateTime = System.currentTimeMillis();
        }
    }
}
