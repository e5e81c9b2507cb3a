// Stand-in for Xiaomi push's PushMessageReceiver (not served by Maven Central).
// Turns the MiPushClient.ACTION_RECEIVE_MESSAGE broadcasts (a register result, or a message that
// arrived or was clicked) into the callbacks that the app's receiver overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(MiPushClient.EXTRA_TYPE);
        if (MiPushClient.TYPE_COMMAND.equals(type)) {
            MiPushCommandMessage message = new MiPushCommandMessage(
                    intent.getStringExtra(MiPushClient.EXTRA_COMMAND),
                    intent.getStringArrayListExtra(MiPushClient.EXTRA_ARGUMENTS),
                    intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, -1L),
                    intent.getStringExtra(MiPushClient.EXTRA_REASON));
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            } else {
                onCommandResult(context, message);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage(
                intent.getStringExtra(MiPushClient.EXTRA_TITLE),
                intent.getStringExtra(MiPushClient.EXTRA_DESCRIPTION),
                intent.getStringExtra(MiPushClient.EXTRA_CONTENT));
        if (MiPushClient.TYPE_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if (MiPushClient.TYPE_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
