package com.tg.push;

import android.content.Context;

/**
 * What the app's push receiver does with a notification; content is the message's JSON extras.
 */
public interface TGPushCallback {
    void onNotificationMessageArrived(Context context, String title, String summary, String content);

    void onNotificationMessageOpened(Context context, String title, String summary, String content);
}
