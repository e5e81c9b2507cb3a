package com.tg.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.tg.appcommon.android.TGLog;

import java.util.Map;

/**
 * Receives Aliyun push notifications and hands them on as the app's own push broadcasts (the
 * extra keys TGCorePushReceiver reads), like XiaoMiPushReceiver does for Xiaomi.
 */
public class AliMessageReceiver extends MessageReceiver {
    private static final String TAG = "AliMessageReceiver";
    /** When set, a tap also launches the target activity as well as broadcasting. */
    public static boolean directlyLaunchActivity = false;

    private void sendMessage(Context context, String action, String title, String summary, String content) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra", content);
        intent.putExtra("description", summary);
        intent.putExtra("title", title);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        TGLog.i(TAG, "onNotification " + title);
        sendMessage(context, "com.brirolin.push.action.RECEIVE", title, summary, JSON.toJSONString(extraMap));
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        TGLog.i(TAG, "onNotificationOpened " + title + " directlyLaunchActivity " + directlyLaunchActivity);
        sendMessage(context, "com.brirolin.push.action.NOTIFICATION_OPENED", title, summary, extraMap);
        if (directlyLaunchActivity) {
            PushManager.launchTargetActivity(context, title, summary, extraMap);
        }
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        TGLog.i(TAG, "onNotificationRemoved " + messageId);
    }
}
