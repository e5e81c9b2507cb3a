/*
 * Android service that hosts the singleton PersistentSocketConnection. Starting and binding both
 * read the user id and notification extras from the intent, configure and create the connection,
 * and register this service as its extra heartbeat listener. Binding also returns the connection's
 * Messenger binder so clients can exchange messages with it. Destroying the service destroys the
 * connection.
 */
package com.brirolin.module.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tg.appcommon.android.TGLog;

public class SocketIoConnectionService extends Service implements HeartBeat.HeartBeatListener {

  public static final String EXT_USER_ID = "EXT_USER_ID";
  public static final String EXT_NOTIFICATION_RES_ID = "EXT_NOTIFICATION_RES_ID";
  public static final String EXT_NOTIFICATION_TITLE = "EXT_NOTIFICATION_TITLE";
  public static final String EXT_NOTIFICATION_SUB_TITLE = "EXT_NOTIFICATION_SUB_TITLE";

  /**
   * Filled from the launching intent. If a later intent is null, the icon resets to 0 while the
   * title and subtitle keep their previous values.
   */
  protected int notificationIconResId = 0;
  protected String notificationTitle;
  protected String notificationSubTitle;

  public final void createSocketIo(Intent intent) {
    TGLog.i(tag(), "[createSocketIo] ");

    // A null intent, as a sticky restart can deliver, falls back to user id 0.
    int userId = intent == null ? 0 : intent.getIntExtra(EXT_USER_ID, 0);
    notificationIconResId = intent == null ? 0 : intent.getIntExtra(EXT_NOTIFICATION_RES_ID, 0);
    if (intent != null) {
      notificationTitle = intent.getStringExtra(EXT_NOTIFICATION_TITLE);
      notificationSubTitle = intent.getStringExtra(EXT_NOTIFICATION_SUB_TITLE);
    }
    // Each start or bind reconfigures the same singleton, so the most recent intent's user id
    // wins.
    PersistentSocketConnection.getInstance(this).setUserId(userId);
    PersistentSocketConnection.getInstance(this).create();
    PersistentSocketConnection.getInstance(this).setExtraHeartBeatListener(this);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    TGLog.i(tag(), "[onBind] " + intent);
    createSocketIo(intent);
    // Bound clients reach the connection's Messenger, not the service itself.
    return PersistentSocketConnection.getInstance(this).getMessenger().getBinder();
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
    // Tears down the shared connection together with the service.
    PersistentSocketConnection.getInstance(this).destroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    TGLog.i(tag(), "onStartCommand " + flags + ", " + startId + ", " + intent);
    createSocketIo(intent);
    // START_STICKY asks the system to recreate the service after it is killed, possibly with a
    // null intent, which createSocketIo handles.
    return START_STICKY;
  }

  /**
   * Empty hook; the foreground subclass overrides it to refresh its notification.
   */
  @Override
  public void onHeartBeat() {

  }

  @Override
  public boolean onUnbind(Intent intent) {
    TGLog.i(tag(), "[onUnbind] " + intent);
    return super.onUnbind(intent);
  }

  /**
   * Overridden by subclasses so their logs carry their own tag.
   */
  public String tag() {
    return "_Persistent_SocketIoConnectionService";
  }
}
