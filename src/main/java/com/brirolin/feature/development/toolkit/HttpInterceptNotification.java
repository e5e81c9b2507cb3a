package com.brirolin.feature.development.toolkit;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor;

/**
 * While the developer switch keeps a copy of every backend request (HttpLoggingInterceptor.enableCache), a
 * standing notification says so; with the switch off, any such notification is taken away.
 */
public final class HttpInterceptNotification {
    private static final String CHANNEL_ID = "http_intercept";
    private static final int NOTIFICATION_ID = 0x4854;

    private HttpInterceptNotification() {
    }

    public static void showNotification(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (!HttpLoggingInterceptor.enableCache) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "HTTP", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(activity, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle("HTTP")
                .setContentText("HTTP requests are being recorded")
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
