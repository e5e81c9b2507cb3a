/*
 * Holds the process-wide socket connection, built once from the application context, and routes
 * each event received on it. Incoming events are matched by suffix against a short list of known
 * names. Most are republished under the bare name, both through PersistentConnectionMessage and
 * through the parent dispatcher. Doorbell events go to PersistentConnectionMessage and to an
 * in-package broadcast, webrtc payloads go to the RTC side, and app_log_upload starts a log
 * upload. Unmatched events are republished under their full name through
 * PersistentConnectionMessage only.
 */
package com.brirolin.module.socket;

import android.content.Context;
import android.content.Intent;

import com.brirolin.core.message.distribution.Message;
import com.brirolin.core.message.distribution.PersistentConnectionMessage;
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging;
import com.tg.appcommon.android.TGLog;

import org.json.JSONObject;

public final class PersistentSocketConnection extends SocketConnection {

    /**
     * Written once under the class lock, and volatile so that a thread taking the unlocked fast
     * path sees a fully published instance.
     */
    public static volatile PersistentSocketConnection instance;

    public PersistentSocketConnection(Context context) {
        super(context);
    }

    public static PersistentSocketConnection getInstance(Context context) {
        if (instance == null) {
            synchronized (PersistentSocketConnection.class) {
                // The second check inside the lock stops two racing callers from both
                // constructing. The application context is stored so the singleton does not keep
                // an Activity or Service alive.
                if (instance == null) {
                    instance = new PersistentSocketConnection(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public final void create() {
        // Without a context, no connection is attempted and the early return only logs.
        if (context == null) {
            TGLog.i("_Persistent_Websocket_", "[connect] context == null");
            return;
        }
        create(PersistentConnection.url());
    }

    @Override
    public final void onMessageReceived(String event, JSONObject jsonObject) {
        // Branches are tested in order and the first suffix match wins, so an event named
        // "room/unbind" is republished as plain "unbind".
        if (event.endsWith("add_device")) {
            dispatchEvent("add_device", jsonObject);
        } else if (event.endsWith("unbind")) {
            dispatchEvent("unbind", jsonObject);
        } else if (event.endsWith("device_status")) {
            dispatchEvent("device_status", jsonObject);
        } else if (event.endsWith("account_status")) {
            dispatchEvent("account_status", jsonObject);
        } else if (event.endsWith("device_share")) {
            dispatchEvent("device_share", jsonObject);
        } else if (event.endsWith("device_update_status")) {
            dispatchEvent("device_update_status", jsonObject);
        } else if (event.endsWith("doorbell")) {
            // A doorbell with no payload or no context is only logged. Otherwise it is published
            // as a Message and also broadcast, limited to this app's package by setPackage, with
            // the JSON text in the "extra" field.
            if (jsonObject != null && context != null) {
                TGLog.i("_Persistent_Websocket_", "[ring-event]: " + jsonObject);
                Intent intent = new Intent();
                PersistentConnectionMessage.dispatch(new Message("doorbell", jsonObject.toString()));
                intent.setPackage(context.getPackageName());
                intent.setAction("com.brirolin.push.action.RECEIVE");
                intent.putExtra("extra", jsonObject.toString());
                context.sendBroadcast(intent);
            } else {
                TGLog.i("_Persistent_Websocket_", "[ring-event]: data error");
            }
        } else if (event.endsWith("webrtc")) {
            notifyRtcMessage(jsonObject);
        } else if (event.endsWith("app_log_upload")) {
            notifyUploadLoggingEvent();
        } else {
            // Unmatched events keep their full name and skip the parent dispatcher. A null payload
            // becomes an empty string.
            PersistentConnectionMessage.dispatch(new Message(event, jsonObject != null ? jsonObject.toString() : ""));
        }
    }

    @Override
    public final void dispatchEvent(String event, JSONObject jsonObject) {
        // Publishes to PersistentConnectionMessage first, then lets the parent class dispatch the
        // same event and JSON.
        PersistentConnectionMessage.dispatch(new Message(event, jsonObject != null ? jsonObject.toString() : ""));
        super.dispatchEvent(event, jsonObject);
    }

    public static void notifyUploadLoggingEvent() {
        TGLog.i("_Persistent_Websocket_", "[notifyUploadLoggingEvent] start ...");
        // The upload result arrives in this callback, which only logs it.
        RuntimeLogging.upload(resp -> {
            TGLog.i("_Persistent_Websocket_", "[notifyUploadLoggingEvent]     |____ resp = " + resp);
        });
    }
}
