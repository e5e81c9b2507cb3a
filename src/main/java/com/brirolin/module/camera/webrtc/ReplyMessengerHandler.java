/*
 * Dispatches replies that arrive on an Android Handler to the listeners registered in an
 * RtcIProcess. Each message's data bundle carries a string payload and a boolean flag, and the
 * flag is only logged. A nonzero what is parsed as JSON and routed by its "from" field to one
 * listener. A what of 0 passes the raw string to every listener in the map.
 */
package com.brirolin.module.camera.webrtc;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tg.appcommon.android.TGLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReplyMessengerHandler extends Handler {
    private static final String TAG = "Websocket#RtcIProcess";

    public final RtcIProcess process;

    public ReplyMessengerHandler(RtcIProcess process) {
        this.process = process;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        String bundleName = "RtcIProcess_bundle_data";
        String bundleData = msg.getData().getString(bundleName);
        String bundleDataTypeName = "RtcIProcess_bundle_data_type";
        boolean bundleDataType = msg.getData().getBoolean(bundleDataTypeName);
        Log.i(TAG, "[mReplyMessenger] handleMessage: " + bundleData + " isLocal: " + bundleDataType);
        try {
            if (msg.what != 0) {
                // 解析JSON消息
                JSONObject json = new JSONObject(bundleData);
                // optString yields an empty string for a missing from key, so such a message is
                // dropped without any log line.
                String from = json.optString("from");
                if (!TextUtils.isEmpty(from)) {
                    if (process.rtcIProcessListeners.isEmpty() ) {
                        TGLog.i(TAG, "[mReplyMessenger] rtcIProcessListeners is empty");
                        return;
                    }
                    // The map is keyed by sender name, and a sender with no entry is only logged.
                    RtcIProcessListener listener = process.rtcIProcessListeners.get(from);
                    if (listener != null) {
                        TGLog.i(TAG, "[mReplyMessenger] " + from + " receivedMessage");
                        listener.receivedMessage(json);
                    } else {
                        TGLog.i(TAG, "[mReplyMessenger] " + from + " listener is null");
                    }
                }
            } else {
                if (process.rtcIProcessListeners.isEmpty() ) {
                    TGLog.i(TAG, "[mReplyMessenger] rtcIProcessListeners is empty");
                    return;
                }
                // Listeners are called in the map's iteration order, and null values are skipped.
                for (Map.Entry<String, RtcIProcessListener> item : process.rtcIProcessListeners.entrySet()) {
                    RtcIProcessListener listener = item.getValue();
                    if (listener != null) {
                        listener.receivedEvent(bundleData);
                    }
                }
            }
        } catch (JSONException e) {
            // A payload that is not valid JSON is only printed, so it reaches no listener.
            e.printStackTrace();
        }
    }
}
