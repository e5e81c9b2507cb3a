/*
 * Static entry point for starting and stopping the socket services and tracking the local socket.
 * The foreground or background choice is stored in SharedPreferences and read at launch and
 * destroy time to pick the service class. Launching goes through RtcIProcess, carrying the user
 * and notification extras the service reads back. For the local socket it keeps the current URL
 * and a connected flag, which the notify methods update and pass on to registered listeners. A new
 * observer is told at once if the socket is already ready.
 */
package com.brirolin.module.socket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.module.camera.webrtc.RtcIProcess;
import com.tg.appcommon.android.TGLog;

import java.util.concurrent.CopyOnWriteArraySet;

public class SocketIoManager {

  /**
   * Callbacks run on whatever thread calls the matching notify method.
   */
  public interface LocalSocketReadyListener {
    void onReady(String url);
    void onFailure(String url, String reason);
    void onDisconnected(String url);
  }

  /**
   * Copy-on-write lets the notify loops run while listeners are added or removed, and a listener
   * registered twice is held only once.
   */
  public static final CopyOnWriteArraySet<LocalSocketReadyListener> localSocketReadyObservers =
          new CopyOnWriteArraySet<>();
  /**
   * Volatile because writers and readers run on different threads without a lock.
   */
  public static volatile boolean localSocketConnected = false;
  public static volatile String localSocketUrl = "";

  public static void setForeground(Context context, boolean useForeground) {
    SharedPreferences preferences = context.getSharedPreferences("SocketIoLauncherFile", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = preferences.edit();
    edit.putBoolean("SP_KEY_USE_FOREGROUND", useForeground);
    // commit writes synchronously, so an immediate launch or destroy reads the new value.
    edit.commit();
  }

  /**
   * Defaults to background mode when no value was saved or the context is null.
   */
  public static boolean isForeground(Context context) {
    if (context == null) {
      return false;
    }
    SharedPreferences preferences = context.getSharedPreferences("SocketIoLauncherFile", Context.MODE_PRIVATE);
    return preferences.getBoolean("SP_KEY_USE_FOREGROUND", false);
  }

  public static void launchService(Context context, int useId, int notificationIconResId, String notificationTitle, String notificationSubTitle) {
    try {
      boolean isForeground = isForeground(context);
      TGLog.i("_Persistent_SocketIoManager", "launchService: useForeground = " + isForeground);
      // The extras use the keys SocketIoConnectionService reads in createSocketIo, so both service
      // classes receive the same configuration.
      Intent mIntent = new Intent(context, isForeground ? SocketIoConnectionForegroundService.class : SocketIoConnectionService.class);
      mIntent.putExtra(SocketIoConnectionService.EXT_USER_ID, useId);
      mIntent.putExtra(SocketIoConnectionService.EXT_NOTIFICATION_RES_ID, notificationIconResId);
      mIntent.putExtra(SocketIoConnectionService.EXT_NOTIFICATION_TITLE, notificationTitle);
      mIntent.putExtra(SocketIoConnectionService.EXT_NOTIFICATION_SUB_TITLE, notificationSubTitle);
      RtcIProcess.getInstance().connectService(context, mIntent);
    } catch (Exception e) {
      TGLog.i("_Persistent_SocketIoManager", "launchService: error " + Log.getStackTraceString(e));
    }
  }

  public static void launchLocalService(Context context) {
    try {
      TGLog.i("_Persistent_SocketIoManager", "[launchLocalService]: useForeground = " + isForeground(context));
      Intent mIntent = new Intent(context, LocalSocketIoConnectionService.class);
      RtcIProcess.getInstance().connectLocalService(context, mIntent);
    } catch (Exception e) {
      // A failed local launch is recorded as disconnected against the current local URL, with the
      // exception message as the reason.
      LocalWebSocketConnectionStatus.markDisconnected(
          PersistentConnection.localServerUrl(),
          "launch local service error: " + e.getMessage());
      TGLog.i("_Persistent_SocketIoManager", "[launchLocalService]: error " + Log.getStackTraceString(e));
    }
  }

  public static void launchLocalServiceByIp(Context context, String ip) {
    // An empty IP marks an empty URL as disconnected and returns before any launch.
    if (TextUtils.isEmpty(ip)) {
      LocalWebSocketConnectionStatus.markDisconnected(
          "",
          "local device ip is empty");
      TGLog.i("_Persistent_SocketIoManager", "launchLocalServiceByIp: ip is empty");
      return;
    }
    PersistentConnection.setLocalDeviceIp(ip);
    String nextUrl = PersistentConnection.localServerUrl();
    if (!TextUtils.isEmpty(nextUrl)) {
      // Switching to a different URL clears the connected flag, so new observers are not told the
      // old socket is ready; reopening the same URL keeps the flag.
      if (!TextUtils.equals(localSocketUrl, nextUrl)) {
        localSocketConnected = false;
      }
      localSocketUrl = nextUrl;
      TGLog.i("_Persistent_SocketIoManager", "[local-socket-opening] url = "
        + nextUrl + ", connected = " + localSocketConnected);
    }
    // The launch happens even when the derived URL is empty; the stored URL then stays unchanged.
    launchLocalService(context);
  }

  public static boolean isLocalSocketConnected() {
    return localSocketConnected;
  }

  public static void observeLocalSocketReady(LocalSocketReadyListener listener) {
    if (listener == null) {
      return;
    }
    localSocketReadyObservers.add(listener);
    // A late observer gets onReady immediately with the stored URL instead of waiting for the next
    // connect.
    if (localSocketConnected) {
      listener.onReady(localSocketUrl);
    }
  }

  public static void removeLocalSocketReadyObserver(LocalSocketReadyListener listener) {
    if (listener == null) {
      return;
    }
    localSocketReadyObservers.remove(listener);
  }

  /**
   * Stores the URL before raising the flag. Each listener is then called synchronously on the
   * caller's thread, in registration order.
   */
  public static void notifyLocalSocketReady(String url) {
    localSocketUrl = url;
    localSocketConnected = true;
    TGLog.i("_Persistent_SocketIoManager", "[local-socket-ready] url = " + url);
    for (LocalSocketReadyListener listener : localSocketReadyObservers) {
      listener.onReady(url);
    }
  }

  /**
   * Failure and disconnect both replace the URL and clear the flag; they differ only in which
   * callback the listeners receive.
   */
  public static void notifyLocalSocketFailure(String url, String reason) {
    localSocketUrl = url;
    localSocketConnected = false;
    TGLog.i("_Persistent_SocketIoManager", "[local-socket-failure] url = "
      + url + ", reason = " + reason);
    for (LocalSocketReadyListener listener : localSocketReadyObservers) {
      listener.onFailure(url, reason);
    }
  }

  public static void notifyLocalSocketDisconnected(String url) {
    localSocketUrl = url;
    localSocketConnected = false;
    TGLog.i("_Persistent_SocketIoManager", "[local-socket-disconnected] url = " + url);
    for (LocalSocketReadyListener listener : localSocketReadyObservers) {
      listener.onDisconnected(url);
    }
  }

  public static void destroyLocalService(Context context) {
    try {
      // The status is marked disconnected first, then the binding is dropped and the service
      // stopped. Any exception is only logged.
      LocalWebSocketConnectionStatus.markDisconnected(PersistentConnection.localServerUrl(), "destroy local service");
      RtcIProcess.getInstance().unbindLocalService(context);
      context.stopService(new Intent(context, LocalSocketIoConnectionService.class));
    } catch (Exception e) {
      TGLog.i("_Persistent_SocketIoManager", "[destroyLocalService]: error " + Log.getStackTraceString(e));
    }
  }

  public static void destroyService(Context context) {
    try {
      boolean isForeground = isForeground(context);
      TGLog.i("_Persistent_SocketIoManager", "destroyService: useForeground = " + isForeground);
      // Unbinds with the application context, then stops whichever service class the current
      // preference selects.
      RtcIProcess.getInstance().unbindService(GlobalApplicationContext.application());
      Intent intent = new Intent(context, isForeground ? SocketIoConnectionForegroundService.class : SocketIoConnectionService.class);
      context.stopService(intent);
    } catch (Exception e) {
      TGLog.i("_Persistent_SocketIoManager", "destroyService: error " + Log.getStackTraceString(e));
    }
  }

  /**
   * Stops nothing directly: it broadcasts the destroy action, which SocketIoDestroyReceiver turns
   * into destroyService.
   */
  public static void destroyConnection(Context context) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent();
    intent.setAction("com.brirolin.socket.io.SOCKET_DESTROY_ACTION");
    context.sendBroadcast(intent);
  }
}
