/*
 * Receives broadcasts and routes them by action to the abstract TGPushCallback methods that
 * subclasses implement. The title, "description" and "extra" string extras are read and logged
 * first. An opened action then calls onNotificationMessageOpened and a receive action calls
 * onNotificationMessageArrived, each with title, summary and content in that order. A removed
 * action, or any other action, ends after logging. Action strings are compared ignoring case.
 */
package com.tg.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tg.appcommon.android.TGLog;

/**
 * Base receiver for the app's own push broadcasts. Subclasses supply the TGPushCallback methods
 * that the received and opened actions are forwarded to.
 */
public abstract class TGCorePushReceiver extends BroadcastReceiver implements TGPushCallback {
    private static final String TAG = "TGCorePushReceiverTag";
    @Override
    public void onReceive(Context context, Intent intent) {
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive] intent = " + intent);
        String action = intent.getAction();
        // The key names match those XiaoMiPushReceiver.sendMessage writes; a missing extra arrives
        // here as null and is forwarded as null.
        String content = intent.getStringExtra("extra");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("description");
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive] action = " + action);
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive] extraMap = " + content);
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive] title = " + title);
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive] summary = " + summary);
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive]  =================== ");
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive]  =================== ");
        TGLog.i(TAG, "[TGCorePushReceiver.onReceive]  =================== ");
        if ("com.brirolin.push.action.NOTIFICATION_OPENED".equalsIgnoreCase(action)) {
            onNotificationMessageOpened(context, title, summary, content);
        } else if ("com.brirolin.push.action.NOTIFICATION_REMOVED".equalsIgnoreCase(action)) {
            // A dismissed notification is not opened: nothing more to do.
        } else if ("com.brirolin.push.action.RECEIVE".equalsIgnoreCase(action)) {
            onNotificationMessageArrived(context, title, summary, content);
            Log.d("TGPushReceiver", "onReceive2");
        }
    }

}
