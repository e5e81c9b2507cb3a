/*
 * Turns socket events, which arrive as broadcasts carrying an event name and a JSON parameter
 * string, into app-wide broadcasts and a few local side effects. The receiver registered in
 * onCreate parses the parameter. It then either acts at once (doorbell forwarding, a firmware
 * record update) or posts a message to the main-looper handler, which builds and sends the
 * matching app broadcast. The receiver depends on the handler field, so onCreate must run before
 * any event is delivered, and onDestroy unregisters the receiver. A remote-login account event
 * also shows the logout dialog on the UI thread.
 */
package com.tg.app.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.base.UpdateStatus;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.LogoutDialogHelper;

import io.objectbox.Box;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only as a started service: binding returns no binder, and all work is driven by the
 * registered broadcast receiver.
 */
@Deprecated
public class SocketIoService extends Service {
    public static final String TAG = "SocketIoService";
    //not used
    public static final int MSG_UNUSED_2 = 2;
    /**
     * Message codes used as Message.what between the receiver and ServiceHandler; each code
     * handled in handleMessage sends one outgoing broadcast action.
     */
    public static final int MSG_ADD_DEVICE = 4;
    public static final int MSG_SOCKET_CONNECTED = 1;
    public static final int MSG_DEVICE_STATUS = 6;
    public static final int MSG_UNBIND = 5;
    public static final int MSG_DEVICE_SHARE = 8;
    public static final String CANCELLED_VALUE = "cancelled";
    public static final int MSG_REMOTE_LOGIN = 9;
    //not used
    public static final int MSG_UNUSED_3 = 3;
    public static final int MSG_UNUSED_7 = 7;

    /**
     * Created in onCreate on the main looper, so every posted message is handled on the main
     * thread whichever thread posted it.
     */
    public ServiceHandler serviceHandler;
    public SocketEventReceiver socketEventReceiver;

    /**
     * Formats the payload's "time" field (optString gives an empty string when it is absent) on
     * the calling thread, then shows the dialog on the UI thread.
     */
    public final void showLogoutDialog2(final JSONObject data) {
        final String formattedTime = DateUtil.getStrToTimeHm(data.optString("time"));

        TGThreadPool.executeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogoutDialogHelper.getInstance().showLogoutDialog(formattedTime);
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TGLog.i(TAG, "SocketIoService create");

        serviceHandler = new ServiceHandler(Looper.getMainLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brirolin.socket.io.SOCKET_EVENT_ACTION");
        socketEventReceiver = new SocketEventReceiver();
        // Not exported keeps other apps from delivering this action; below API 33 ContextCompat
        // guards the receiver with the app's own signature permission instead.
        ContextCompat.registerReceiver(this, socketEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService callers receive no binder; the service is only used by
        // starting it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when no receiver was created.
        if (socketEventReceiver != null) {
            unregisterReceiver(socketEventReceiver);
        }
    }

    /**
     * Converts internal message codes into broadcasts; for the codes that carry a JSONObject in
     * msg.obj, that object is the receiver's parsed parameter.
     */
    public class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case MSG_SOCKET_CONNECTED:
                    intent = new Intent();
                    intent.setAction("ACTION_SOCKET_CONNCETED");
                    sendBroadcast(intent);
                    break;
                case MSG_DEVICE_STATUS:
                    TGLog.d(TAG, "handler device status");
                    // The whole payload travels as a string extra, so listeners parse it again
                    // themselves.
                    JSONObject object = (JSONObject) msg.obj;
                    intent = new Intent("device_status");
                    intent.putExtra("key_data", object.toString());
                    sendBroadcast(intent);
                    break;
                case MSG_ADD_DEVICE:
                    TGLog.d(TAG, "handler add");
                    JSONObject obj = (JSONObject) msg.obj;
                    intent = new Intent("add_device");
                    // optLong yields 0 when device_id is missing or cannot be read as a number, so
                    // listeners get 0 rather than an error.
                    intent.putExtra("ext_device_id", obj.optLong("device_id"));
                    sendBroadcast(intent);
                    break;
                case MSG_UNBIND:
                    TGLog.d(TAG, "handler unbind");
                    intent = new Intent("unbind");
                    sendBroadcast(intent);
                    break;
                case MSG_DEVICE_SHARE:
                    intent = new Intent();
                    intent.setAction("INTENT_action_device_share");
                    sendBroadcast(intent);
                    break;
                case MSG_REMOTE_LOGIN:
                    // The offline broadcast is sent first; the dialog is then posted to the UI
                    // thread again through showLogoutDialog2.
                    intent = new Intent();
                    intent.setAction("ACTION_intent_user_offline");
                    sendBroadcast(intent);
                    dispatchLogout(SocketIoService.this, (JSONObject) msg.obj);

                    break;
            }
        }
    }

    /**
     * Runs on the main thread for each event broadcast; the event extra picks the branch and the
     * param extra holds its JSON.
     */
    public class SocketEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            String event = intent.getStringExtra("com.brirolin.socket.io.SOCKET_EVENT");
            String param = intent.getStringExtra("com.brirolin.socket.io.SOCKET_PARAM");

            TGLog.i(TAG, "onReceive: " + event + " param: " + param);
            // If param is missing or not valid JSON, the exception is printed and only the unbind
            // and device_share events, which need no parameters, are still handled.
            JSONObject paramJson = null;
            try {
                paramJson = new JSONObject(param != null ? param : "");
            } catch (JSONException e) {
                e.printStackTrace();
                if (!"unbind".equals(event) && !"device_share".equals(event)) {
                    return;
                }
            }
            switch (event) {
                case "add_device":
                    // Queued to the handler, which later sends the add_device broadcast carrying
                    // only the device id.
                    Message msgAdd = serviceHandler.obtainMessage(MSG_ADD_DEVICE, paramJson);
                    serviceHandler.sendMessage(msgAdd);
                    break;
                case "doorbell":
                    Intent doorBellIntent = new Intent();
                    // Sent at once, restricted to this app's package, with the raw JSON in the
                    // "extra" extra; unlike most events it does not pass through the handler.
                    doorBellIntent.setPackage(getApplicationContext().getPackageName());
                    doorBellIntent.setAction("com.brirolin.push.action.RECEIVE");
                    doorBellIntent.putExtra("extra", paramJson.toString());
                    sendBroadcast(doorBellIntent);
                    break;
                case "account_status":
                    String typeStr = paramJson.optString("type");
                    // Only a remote_login type, compared case-insensitively, triggers logout
                    // handling; other account_status types are ignored.
                    if ("remote_login".equalsIgnoreCase(typeStr)) {
                        Message remoteLoginMsg = serviceHandler.obtainMessage(MSG_REMOTE_LOGIN, paramJson);
                        serviceHandler.sendMessage(remoteLoginMsg);
                    }

                    break;
                case "device_share":
                    // paramJson may be null here when the parameter failed to parse; the handler
                    // does not read msg.obj for this code.
                    Message msgDeviceShare = serviceHandler.obtainMessage(MSG_DEVICE_SHARE, paramJson);
                    serviceHandler.sendMessage(msgDeviceShare);
                    break;
                case "device_update_status":
                    // fastjson maps the payload onto UpdateStatus; only update_status, device_id
                    // and update_finish_time are read below.
                    UpdateStatus status = JSON.parseObject(paramJson.toString(), UpdateStatus.class);

                    Box<FirmwareUpgrade> objectBox = ObjectBoxUtil.getFirmwareUpgrade();
                    TGLog.i(TAG, "onReceive: NOTIFY_DEVICE_UPDATE_STATUS " + status.update_status);
                    // With no firmware box available, the event is dropped after logging.
                    if (objectBox == null) {
                        return;
                    }

                    // Only status 10 changes the stored record; any other status is just logged.
                    // Example: device_id 5 with status 10 gives the first record with deviceId 5
                    // progress 100, status 10 and updated_at in milliseconds parsed from the
                    // finish time, then writes it back with put; with no matching record nothing
                    // is stored.
                    if (status.update_status == 10) { //update done
                        FirmwareUpgrade record = objectBox.query()
                                .equal(FirmwareUpgrade_.deviceId, status.device_id)
                                .build()
                                .findFirst();
                        if (record != null) {
                            record.progress = 100;
                            record.status = status.update_status;

                            record.updated_at = DateUtil.get2MillisYMDHHMMSS(status.update_finish_time);

                            objectBox.put(record);
                        }
                    }

                    break;
                case "unbind":
                    // No payload is needed, so an empty message is sent; this branch also runs
                    // when the parameter failed to parse.
                    serviceHandler.sendEmptyMessage(MSG_UNBIND);
                    break;
                case "device_status":
                    Message msgDeviceStatus = serviceHandler.obtainMessage(MSG_DEVICE_STATUS, paramJson);
                    serviceHandler.sendMessage(msgDeviceStatus);
                    break;
            }
        }
    }


    /**
     * Static entry the handler uses to reach the enclosing service's dialog method.
     */
    public static void dispatchLogout(SocketIoService service, JSONObject data) {
        service.showLogoutDialog2(data);
    }
}
