/*
 * Android service that owns one SocketConnection to the local network server and hands clients its
 * Messenger binder. Binding and starting both run createSocketIo. It copies the user id and
 * notification extras from the intent and turns off the Socket.IO message format. It opens the
 * connection only when PersistentConnection gives a non-empty local server URL, and otherwise
 * records the local status as disconnected. The service registers itself as extra heartbeat
 * listener, which only logs, and destroys the connection in onDestroy.
 */
package com.brirolin.module.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

/**
 * @Description 本地局域网的 通信 WebSocket 服务
 */
public class LocalSocketIoConnectionService extends Service implements HeartBeat.HeartBeatListener {

    public static final String EXT_NOTIFICATION_SUB_TITLE = "EXT_NOTIFICATION_SUB_TITLE";
    public static final String EXT_USER_ID = "EXT_USER_ID";
    public static final String EXT_NOTIFICATION_RES_ID = "EXT_NOTIFICATION_RES_ID";
    public static final String EXT_NOTIFICATION_TITLE = "EXT_NOTIFICATION_TITLE";

    /**
     * Zero when the intent is null or lacks the extra.
     */
    protected int notificationIconResId = 0;
    protected String notificationTitle;
    protected String notificationSubTitle;
    /**
     * Built in the constructor from the application context; createSocketIo recreates it with
     * getApplicationContext only if it is null.
     */
    public SocketConnection connection;

    public LocalSocketIoConnectionService() {
        connection = new SocketConnection(GlobalApplicationContext.application());
    }

    public String tag() {
        return "_Persistent_LocalSocketIoConnectionService";
    }

    public final void createSocketIo(Intent intent) {
        TGLog.i(tag(), "[createSocketIo] ");
        // A null intent, as a sticky restart can deliver, gives user id 0 and icon 0, while title
        // and subtitle keep their previous values.
        int userId = intent == null ? 0 : intent.getIntExtra(EXT_USER_ID, 0);
        notificationIconResId = intent == null ? 0 : intent.getIntExtra(EXT_NOTIFICATION_RES_ID, 0);
        if (intent != null) {
            notificationTitle = intent.getStringExtra(EXT_NOTIFICATION_TITLE);
            notificationSubTitle = intent.getStringExtra(EXT_NOTIFICATION_SUB_TITLE);
        }
        if (connection == null) {
            connection = new SocketConnection(getApplicationContext());
        }
        connection.setUserId(userId);
        // 本地长链接不需要这个格式
        connection.setEnableSocketIOMessageFormat(false);
        // 防止在局域网未建立的情况下空爆出错
        String local = PersistentConnection.localServerUrl();
        // With no URL the connection is not created, yet onBind still returns the messenger
        // binder.
        if (TextUtils.isEmpty(local)) {
            LocalWebSocketConnectionStatus.markDisconnected("", "local server url is empty");
            TGLog.i(tag(), "[createSocketIo] local server url is empty");
            return;
        }
        connection.create(local);
        connection.setExtraHeartBeatListener(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        TGLog.i(tag(), "[onBind] " + intent);
        createSocketIo(intent);
        return connection.getMessenger().getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TGLog.i(tag(), "onCreate");
    }

    @Override
    public void onDestroy() {
        TGLog.i(tag(), "onDestroy");
        super.onDestroy();
        // Torn down after super.onDestroy; the constructor always sets it, and createSocketIo
        // recreates it when null.
        connection.destroy();
    }

    @Override
    public void onHeartBeat() {
        TGLog.i(tag(), "onHeartBeat");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TGLog.i(tag(), "onStartCommand " + flags + ", " + startId + ", " + intent);
        createSocketIo(intent);
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent, which createSocketIo handles.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TGLog.i(tag(), "[onBind] " + intent);
        return super.onUnbind(intent);
    }
}
