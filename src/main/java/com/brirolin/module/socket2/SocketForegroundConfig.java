package com.brirolin.module.socket2;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.brirolin.module.socket.SocketConnectionForegroundNotificationManager;
import com.brirolin.module.socket.SocketIoConnectionForegroundService;
import com.tg.appcommon.android.TGLog;

/**
 * Gives the foreground socket service its notification: the app's icon and name on the keep-alive
 * channel, tapping it opens the app.
 */
public class SocketForegroundConfig {
    private static final String TAG = "SocketForegroundConfig";
    public static final String CHANNEL_ID = "brirolin_socket_keep_alive_channel";
    public static final int NOTIFICATION_ID = 0x50C;

    public static void init() {
        SocketIoConnectionForegroundService.setNotificationManager(new SocketConnectionForegroundNotificationManager() {
            @Override
            public void createForegroundNotification(Service service, boolean isConnected) {
                try {
                    service.startForeground(NOTIFICATION_ID, build(service, isConnected));
                } catch (Throwable e) {
                    TGLog.i(TAG, "[createForegroundNotification] " + e);
                }
            }

            @Override
            public void stopForegroundNotification(Service service) {
                ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
            }
        });
    }

    private static Notification build(Service service, boolean isConnected) {
        PackageManager pm = service.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(service.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(service.getApplicationInfo().icon)
                .setContentTitle(service.getApplicationInfo().loadLabel(pm))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN);
        if (launch != null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? android.app.PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(android.app.PendingIntent.getActivity(service, 0, launch, flags));
        }
        return builder.build();
    }
}
