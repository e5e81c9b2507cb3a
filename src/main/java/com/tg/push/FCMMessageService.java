/*
 * Firebase messaging service that passes every received message through two broadcasts.
 * onMessageReceived packs the data payload as a JSON string under "extra", adds the notification
 * title and body as "title" and "description" when a notification is present, and sends it through
 * LocalBroadcastManager. The inner receiver is registered for the service's lifetime and copies
 * those three extras into an app-wide broadcast.
 */
package com.tg.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tg.appcommon.android.TGLog;

import org.json.JSONObject;

/**
 * Received messages go out as a local broadcast. FCMReceiver, registered for the service's
 * lifetime, turns that into a package-scoped com.brirolin.push.action.RECEIVE broadcast.
 */
public class FCMMessageService extends FirebaseMessagingService {

    private LocalBroadcastManager broadcaster;
    private FCMReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        TGLog.i("MessagePush_", "FCMMessageService-onCreate");
        receiver = new FCMReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brirolin.push.fcm.action.RECEIVE");
        // The local registration must exist before messages arrive, because onMessageReceived only
        // sends locally.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same instance created in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // Only the superclass handles a new token; nothing here stores or reports it.
        super.onNewToken(s);

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        TGLog.i("MessagePush_", "FCMMessageService-onMessageReceived");
        super.onMessageReceived(message);

        Intent intent = new Intent();
        intent.setAction("com.brirolin.push.fcm.action.RECEIVE");
        // The data map's string pairs become one JSON object, e.g. {"k":"v"}; a message without
        // data gives "{}".
        JSONObject jsonObject = new JSONObject(message.getData());
        intent.putExtra("extra",jsonObject.toString());
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages have no notification, so "title" and "description" are absent and
        // read back as null by the receiver.
        if (notification != null) {
            intent.putExtra("title",notification.getTitle());
            intent.putExtra("description",notification.getBody());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * 将本地的 FCM 消息转发为 com.brirolin.push.action.RECEIVE 广播
     */
    public class FCMReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check makes the receiver ignore any other intent delivered to it.
            if ("com.brirolin.push.fcm.action.RECEIVE".equals(intent.getAction())) {
                Intent intent_ = new Intent();

                TGLog.i("MessagePush_", "FCMMessageService-onMessageReceived2");
                // setPackage limits delivery of the outgoing broadcast to receivers inside this
                // app.
                intent_.setPackage(context.getPackageName());
                intent_.setAction("com.brirolin.push.action.RECEIVE");
                intent_.putExtra("extra",intent.getStringExtra("extra"));
                intent_.putExtra("title",intent.getStringExtra("title"));
                intent_.putExtra("description",intent.getStringExtra("description"));
                // This is the enclosing service's sendBroadcast, available because the class is
                // non-static, so it is a system broadcast rather than a local one.
                sendBroadcast(intent_);

            }
        }
    }
}
