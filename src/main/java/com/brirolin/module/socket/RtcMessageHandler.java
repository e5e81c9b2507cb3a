/*
 * Receives Messenger messages from the RTC side on the given Looper and bridges them to the socket
 * connection. Each message replaces the reply Messenger the connection answers on. Then, depending
 * on connection state, the handler reports "connect", forwards the payload to the socket, or
 * reports "disconnect".
 */
package com.brirolin.module.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tg.appcommon.android.TGLog;

public final class RtcMessageHandler extends Handler {

    public final SocketConnection connection;

    public RtcMessageHandler(SocketConnection connection, Looper looper) {
        super(looper);
        this.connection = connection;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        TGLog.i("_Persistent_Websocket_", toString() + "[receiveEventFromRTC] ...");
        // The latest sender's replyTo replaces the previous one, so later sendEventToRTC replies
        // go to whoever messaged last.
        connection.clientMessenger = msg.replyTo;

        String data = msg.getData().getString("RtcIProcess_bundle_data");
        // The type is read only when it is stored as a String; any other type, or a missing value,
        // yields the empty string, which is only logged.
        String dataType = msg.getData().get("RtcIProcess_bundle_data_type") instanceof String
                ? msg.getData().getString("RtcIProcess_bundle_data_type")
                : "";
        TGLog.i("_Persistent_Websocket_", toString() + "[receiveEventFromRTC]   |__ data = " + data + " type = " + dataType);
        // While connected, a status query or any message arriving with rtcMessagePending set is
        // answered with "connect" and clears the flag. Other non-empty payloads are emitted on the
        // socket. While disconnected, the RTC side is told "disconnect", and a local connection
        // triggers onHeartBeat.
        if ((TextUtils.equals("get_socket_status", data) || connection.rtcMessagePending) && connection.connected) {
            connection.sendEventToRTC("connect");
            connection.rtcMessagePending = false;
        } else if (connection.connected) {
            if (!TextUtils.isEmpty(data)) {
                connection.emitToSocket(data);
            }
        } else {
            connection.sendEventToRTC("disconnect");
            TGLog.i("_Persistent_Websocket_", "[receiveEventFromRTC]   |__ socket offline");
            if (connection.local) {
                connection.onHeartBeat();
            }
        }
    }
}
