/*
 * Keeps the latest state of two WebSocket links, the local one and the remote push one, in two
 * shared SocketStatus records. The mark methods write a state string, a connected flag that is
 * true only for CONNECTED, the URL and a reason, which is empty except on disconnect. snapshot and
 * remoteSnapshot copy a record's fields into an immutable Snapshot while synchronized on that
 * record.
 */
package com.brirolin.module.socket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LocalWebSocketConnectionStatus {
    public static final String STATE_UNKNOWN = "UNKNOWN";
    public static final String STATE_CONNECTING = "CONNECTING";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_DISCONNECTED = "DISCONNECTED";

    /**
     * Both records are static and shared by every caller in the process; each is also the lock
     * object used when taking its snapshot.
     */
    public static final SocketStatus localStatus = new SocketStatus("本地 WebSocket");
    public static final SocketStatus remoteStatus = new SocketStatus("推送 WebSocket");

    public static void markConnecting(@Nullable String url) {
        SocketStatus.update(localStatus,STATE_CONNECTING, false, url, "");
    }

    public static void markConnected(@Nullable String url) {
        SocketStatus.update(localStatus,STATE_CONNECTED, true, url, "");
    }

    /**
     * reason is the only free-text field; connecting and connected calls store an empty reason,
     * replacing any earlier one.
     */
    public static void markDisconnected(@Nullable String url, @Nullable String reason) {
        SocketStatus.update(localStatus,STATE_DISCONNECTED, false, url, reason);
    }

    public static void markRemoteConnecting(@Nullable String url) {
        SocketStatus.update(remoteStatus,STATE_CONNECTING, false, url, "");
    }

    public static void markRemoteConnected(@Nullable String url) {
        SocketStatus.update(remoteStatus,STATE_CONNECTED, true, url, "");
    }

    public static void markRemoteDisconnected(@Nullable String url, @Nullable String reason) {
        SocketStatus.update(remoteStatus,STATE_DISCONNECTED, false, url, reason);
    }

    @NonNull
    public static Snapshot snapshot() {
        synchronized (localStatus) {
            // The connection name is passed again as a literal rather than read from the record;
            // it matches the name given at construction.
            return new Snapshot("本地 WebSocket",localStatus.state, localStatus.connected, localStatus.url, localStatus.reason, localStatus.updateTimeMs);
        }
    }

    @NonNull
    public static Snapshot remoteSnapshot() {
        synchronized (remoteStatus) {
            return new Snapshot("推送 WebSocket",remoteStatus.state, remoteStatus.connected, remoteStatus.url, remoteStatus.reason, remoteStatus.updateTimeMs);
        }
    }

    /**
     * Copy of one record at one moment; all fields are final, so a Snapshot can be passed between
     * threads and never changes after construction.
     */
    public static final class Snapshot {
        public final String state;
        public final String connectionName;
        public final boolean connected;
        public final String url;
        public final String reason;
        public final long updateTimeMs;

        public Snapshot(String connectionName,String state, boolean connected, String url, String reason, long updateTimeMs) {
            this.connectionName = connectionName;
            this.state = state;
            this.connected = connected;
            this.url = url;
            this.reason = reason;
            this.updateTimeMs = updateTimeMs;
        }

        @NonNull
        public String getConnectionName() {
            return connectionName;
        }

        @NonNull
        public String getState() {
            return state;
        }

        public boolean isConnected() {
            return connected;
        }

        @NonNull
        public String getUrl() {
            return url;
        }

        @NonNull
        public String getReason() {
            return reason;
        }

        public long getUpdateTimeMs() {
            return updateTimeMs;
        }
    }
}
