/*
 * Listens for the socket destroy broadcast and stops the socket service through
 * SocketIoManager.destroyService; other actions are only logged.
 */
package com.brirolin.module.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tg.appcommon.android.TGLog;

public final class SocketIoDestroyReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    TGLog.i("_Persistent_SocketIoDestroyReceiver", "receiver broadcast  action = " + action);
    // Putting the constant first keeps a null action from throwing.
    if ("com.brirolin.socket.io.SOCKET_DESTROY_ACTION".equals(action)) {
      TGLog.i("_Persistent_SocketIoDestroyReceiver", "receiver broadcast  SOCKET_DESTROY_ACTION");
      SocketIoManager.destroyService(context);
    }
  }
}
