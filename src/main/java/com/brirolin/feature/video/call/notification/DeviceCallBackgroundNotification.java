/*
 * Posts and removes the single status-bar notification shown while a video call is running.
 * showNotification builds a notification whose tap reopens the calling activity's class and posts
 * it under a fixed id, so a repeated call replaces the existing notification. cancelNotification
 * removes that same id.
 */
package com.brirolin.feature.video.call.notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welveto.custom.R;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.router.TGBusiness;

/**
 * 呼叫通知栏消息实现
 */
public class DeviceCallBackgroundNotification {

    public static final String LOG_TAG = "DeviceCallBackgroundNotification";
    public static final int NOTIFICATION_ID = 5858;

    /**
     * 取消通知
     */
    public static void cancelNotification(Activity activity) {
        TGLog.i(LOG_TAG, "[cancelNotification] ");
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(activity);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * 显示通知栏
     */
    public static void showNotification(Activity activity, String contentText) {
        TGLog.i(LOG_TAG, "[showNotification] ");
        Intent intent = new Intent(activity, activity.getClass());
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity to the front and
        // delivers the intent to it instead of creating another.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(flags); // 使打开的页面处于栈顶
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // Uses the app module's launcher icon when the module is present and returns a non-zero
        // icon, and falls back to the bundled launcher mipmap otherwise.
        int icon = 0;
        IAppModule appModule = TGBusiness.getAppModule();
        if (appModule != null) {
            icon = appModule.launcherIcon();
        }
        if (icon == 0) {
            icon = R.mipmap.ic_launcher;
        }
        // Posted to channel id "1"; auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "1")
                .setContentTitle(activity.getResources().
                        getString(R.string.video_call_is_going_click_to_continue))
                .setContentText(contentText)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),
                        R.mipmap.ic_launcher))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
