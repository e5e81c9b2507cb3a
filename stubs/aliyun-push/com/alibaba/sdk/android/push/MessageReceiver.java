// Stand-in for Aliyun push's MessageReceiver (com.aliyun.ams:alicloud-android-push, not served by
// Maven Central). Turns the ACTION_MESSAGE broadcasts (a notification that arrived, was opened or
// was removed) into the callbacks that the app's receiver overrides.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    /** Action of the broadcasts this receiver handles; EXTRA_TYPE tells which callback they are for. */
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_OPENED = "opened";
    public static final String TYPE_REMOVED = "removed";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    /** For TYPE_NOTIFICATION a Bundle of strings; for TYPE_OPENED the extras as one string. */
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_MESSAGE_ID = "messageId";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        if (TYPE_NOTIFICATION.equals(type)) {
            Map<String, String> extraMap = new HashMap<>();
            Bundle extras = intent.getBundleExtra(EXTRA_EXTRA_MAP);
            if (extras != null) {
                for (String key : extras.keySet()) {
                    extraMap.put(key, extras.getString(key));
                }
            }
            onNotification(context, title, summary, extraMap);
        } else if (TYPE_OPENED.equals(type)) {
            onNotificationOpened(context, title, summary, intent.getStringExtra(EXTRA_EXTRA_MAP));
        } else if (TYPE_REMOVED.equals(type)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
