/*
 * Runs the socket service in foreground mode and keeps its notification in step with the
 * connection state. A shared main-thread handler checks the connection once per second. While
 * disconnected the check reschedules itself; once connected it cancels pending checks and redraws
 * the notification through the installed manager. Heartbeats also redraw it, and destroy stops the
 * foreground notification and drops every queued check.
 */
package com.brirolin.module.socket;

import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tg.appcommon.android.TGLog;

/**
 * 使用前台方式建立连接 便于连接能稳定保持
 */
public class SocketIoConnectionForegroundService extends SocketIoConnectionService {

    /**
     * Static, so all instances share one queue, and each removeCallbacksAndMessages(null) here
     * clears everything queued on this handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Installed from outside through setNotificationManager. When it is null, all notification
     * work is skipped but the polling still runs.
     */
    public static SocketConnectionForegroundNotificationManager notificationManager;

    public static void setNotificationManager(SocketConnectionForegroundNotificationManager manager) {
        notificationManager = manager;
    }

    /**
     * Example: a service started offline checks at 1000 ms, 2000 ms and so on until the connection
     * is up, then redraws once and stops polling.
     */
    private void updateNotificationNow() {
        boolean isConnected = PersistentSocketConnection.getInstance(this).isConnected();
        TGLog.i(tag(), "updateNotificationSoon: isConnected = " + isConnected);
        if (isConnected) {
            // 一旦连接上 立刻删除之前延时的更新Notification
            mainHandler.removeCallbacksAndMessages(null);
            if (notificationManager != null) {
                notificationManager.createForegroundNotification(this, PersistentSocketConnection.getInstance(this).isConnected());
            }
        } else {
            scheduleNotificationUpdate();
        }
    }

    public final void scheduleNotificationUpdate() {
        TGLog.i(tag(), "updateNotificationSoon: in 1000 ms");

        // 有可能在延时未结束的情况下再次触发 所以要先删除之前的延时更新Notification
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(this::updateNotificationNow, 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TGLog.i(tag(), "onCreate");

        // The channel must exist before a notification can be posted on it; minimal importance
        // keeps it unobtrusive.
        NotificationChannelCompat channelCompat = new NotificationChannelCompat.Builder("brirolin_socket_keep_alive_channel", NotificationManagerCompat.IMPORTANCE_MIN).setName("后台消息推送").build();
        NotificationManagerCompat.from(this).createNotificationChannel(channelCompat);


        if (notificationManager != null) {
            notificationManager.createForegroundNotification(this, PersistentSocketConnection.getInstance(this).isConnected());
        }

        // The first redraw above uses the state at creation time; this poll catches a later
        // connect.
        scheduleNotificationUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (notificationManager != null) {
            notificationManager.stopForegroundNotification(this);
        }

        // 删除前要干掉所有和Notification相关的 延时更新Notification任务
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each heartbeat redraws with the current connected flag, which also catches disconnects that
     * happen after polling has stopped.
     */
    @Override
    public void onHeartBeat() {
        super.onHeartBeat();
        if (notificationManager != null) {
            notificationManager.createForegroundNotification(this, PersistentSocketConnection.getInstance(this).isConnected());
        }
    }

    @Override
    public String tag() {
        return "_Persistent_SocketIoConnectionForegroundService";
    }
}
