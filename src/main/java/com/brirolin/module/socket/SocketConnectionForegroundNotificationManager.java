package com.brirolin.module.socket;

import android.app.Service;

/**
 * Shows and removes the notification that keeps the foreground socket service alive.
 */
public interface SocketConnectionForegroundNotificationManager {
    void createForegroundNotification(Service service, boolean isConnected);

    void stopForegroundNotification(Service service);
}
