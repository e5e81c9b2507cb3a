/*
 * Registers a HomeWatcherReceiver for ACTION_CLOSE_SYSTEM_DIALOGS on an activity and routes its
 * events to the supplied listener. Registration must come before unregistration on the same
 * activity. The receiver field holds the live instance between the two calls and is cleared
 * afterwards.
 */
package com.tg.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

import com.tg.app.HomeWatcherReceiver;

public class HomeKeyHelper {
    public HomeWatcherReceiver receiver;

    /**
     * 注册Home键的监听
     */
    public void registerHomeKeyReceiver(@NonNull Activity activity, HomeWatcherReceiver.HomeKeyHelperListener listener) {
        receiver = new HomeWatcherReceiver();
        receiver.setHomeKeyHelperListener(listener);
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Android 13 and later accept an export flag. RECEIVER_NOT_EXPORTED stops other apps from
        // sending broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, homeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, homeFilter);
        }
    }

    /**
     * 取消监听广播
     */
    public void unregisterHomeKeyReceiver(@NonNull Activity activity) {
        // The null check makes a repeated unregister, or one without a prior register, a no-op.
        if (null != receiver) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
