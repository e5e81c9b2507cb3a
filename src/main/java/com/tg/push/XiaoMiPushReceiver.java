/*
 * Bridges Xiaomi push SDK events into the app. Arrived and clicked notifications are re-broadcast
 * inside the app's package, using the action strings and extra keys that TGCorePushReceiver reads.
 * The register command result goes to the callback of the pusher PushManager currently holds. A
 * click can also open the target activity directly when the static flag is set.
 */
package com.tg.push;

import android.content.Context;
import android.content.Intent;

import com.tg.appcommon.android.TGLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaoMiPushReceiver";
    /**
     * Static and writable from anywhere; it is read on each click, after the opened broadcast has
     * been sent.
     */
    public static boolean directlyLaunchActivity = false;

    private void sendMessage(Context context, MiPushMessage miPushMessage, String action) {
        TGLog.i(TAG, "sendMessage action " + action);
        Intent intent = new Intent();
        intent.setAction(action);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra", miPushMessage.getContent());
        intent.putExtra("description", miPushMessage.getDescription());
        intent.putExtra("title", miPushMessage.getTitle());
        context.sendBroadcast(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        TGLog.i(TAG, "onCommandResult");
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        TGLog.i("BrirolinMessageReceiver", "message from xiaomi");
        TGLog.i(TAG, "onNotificationMessageArrived " + miPushMessage.toString());
        sendMessage(context, miPushMessage, "com.brirolin.push.action.RECEIVE");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        TGLog.i(TAG, "onNotificationMessageClicked " + miPushMessage.toString() + " directlyLaunchActivity " + directlyLaunchActivity);
        TGLog.i(TAG, "onNotificationMessageClicked " + context.getPackageName());
        // The broadcast is always sent first, so TGCorePushReceiver subclasses see the click
        // whether or not the activity is also launched here.
        sendMessage(context, miPushMessage, "com.brirolin.push.action.NOTIFICATION_OPENED");
        if (directlyLaunchActivity) {
            PushManager.launchTargetActivity(context, miPushMessage.getTitle(), miPushMessage.getDescription(), miPushMessage.getContent());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        TGLog.i(TAG, "onReceiveRegisterResult");
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The token is the first command argument; a null or empty argument list gives null, which
        // is still passed to onSuccess when the result code is zero.
        String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;

        // Results of any other command are only logged.
        if ("register".equals(command)) {
            BasePusher pusher = PushManager.getPusher();
            // With no pusher or no callback, the result is dropped without any report.
            if (pusher != null && pusher.getCallback() != null) {
                if (miPushCommandMessage.getResultCode() == 0L) {
                    pusher.getCallback().onSuccess(token);
                } else {
                    // The error is recorded on the pusher before the callback is told, using the
                    // result code as a string together with the SDK reason.
                    pusher.setErrorMsg(String.valueOf(miPushCommandMessage.getResultCode()), miPushCommandMessage.getReason());
                    pusher.getCallback().onFailed(String.valueOf(miPushCommandMessage.getResultCode()), miPushCommandMessage.getReason());
                }
            }
        }
    }

}
