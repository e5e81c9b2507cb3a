/*
 * Translates OkHttp WebSocket callbacks into state changes on one SocketConnection. Every callback
 * first checks that the socket is still the one the connection owns, so late events from a
 * replaced socket are dropped. Open marks the connection connected, tells the RTC side and local
 * observers, and sends a first ping. Closing, closed and failure clear the connecting and
 * connected flags, record the close reason, tell the RTC side "disconnect" and notify local
 * observers. Text frames go to the connection for parsing; binary frames are only logged.
 */
package com.brirolin.module.socket;

import com.tg.appcommon.android.TGLog;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class WebSocketEventListener extends WebSocketListener {

    public final SocketConnection connection;

    public WebSocketEventListener(SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // Without this check, a close from a socket already replaced by a reconnect would mark the
        // new connection as disconnected.
        if (!connection.ownsWebSocket(webSocket)) {
            TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onClosed] ignore stale websocket.");
            return;
        }
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onClosed] ");
        // Only onClosed reports the socket_disconnect event end; onClosing updates the same flags
        // without reporting.
        connection.connecting = false;
        connection.connected = false;
        connection.markConnectionClosed("onClosed: " + code + ", " + reason);
        connection.reportEventEnd("socket_disconnect", "disconnect");
        connection.sendEventToRTC("disconnect");
        if (connection.local) {
            SocketIoManager.notifyLocalSocketDisconnected(connection.url);
        }
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        if (!connection.ownsWebSocket(webSocket)) {
            TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onClosing] ignore stale websocket.");
            return;
        }
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onClosing] " + code + ", " + reason);
        connection.connecting = false;
        connection.connected = false;
        connection.markConnectionClosed("onClosing: " + code + ", " + reason);
        connection.sendEventToRTC("disconnect");
        if (connection.local) {
            SocketIoManager.notifyLocalSocketDisconnected(connection.url);
        }
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        if (!connection.ownsWebSocket(webSocket)) {
            TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onFailure] ignore stale websocket.");
            return;
        }
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onFailure] ...");
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onFailure]  |___ exception: " + t);
        connection.diagnoseDnsFailure(t);
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onFailure]  |___ response: " + response);
        connection.connecting = false;
        connection.connected = false;
        // getMessage may be null, which gives a reason of "onFailure: null".
        connection.markConnectionClosed("onFailure: " + t.getMessage());
        // Failure closes the socket_connect event with connect_error, while onOpen closes the same
        // event with connect.
        connection.reportEventEnd("socket_connect", "connect_error");
        connection.sendEventToRTC("disconnect");
        if (connection.local) {
            // Local observers receive the throwable's string form, which is its class name
            // followed by its message when there is one.
            SocketIoManager.notifyLocalSocketFailure(connection.url, String.valueOf(t));
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        if (!connection.ownsWebSocket(webSocket)) {
            TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onMessage] ignore stale websocket.");
            return;
        }
        // 有可能服务端发送一个消息 但是却没有携带负载
        try {
            // Errors from processing are caught here, so a malformed frame is logged instead of
            // escaping the listener.
            if (text != null) {
                connection.processIncomingWebSocketMessage(text);
            }
        } catch (Throwable e) {
            TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onMessage] Error: " + e);
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        if (!connection.ownsWebSocket(webSocket)) {
            TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onMessage] ignore stale websocket bytes.");
            return;
        }
        // Binary frames are not processed; only their byte count is logged.
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onMessage] ByteString " + bytes.size());
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        if (!connection.ownsWebSocket(webSocket)) {
            TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onOpen] ignore stale websocket.");
            return;
        }
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onOpen] response:");
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onOpen]  |___ protocol: " + response.protocol());
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onOpen]  |___ code: " + response.code());
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onOpen]  |___ message: " + response.message());
        TGLog.i("_Persistent_Websocket_", connection.logPrefix() + "[onOpen]  |___ url: " + response.request().url());
        // Ping timing starts at the open time, before the first sendPing below.
        connection.lastPingSentTime = System.currentTimeMillis();
        connection.connecting = false;
        connection.connected = true;
        connection.reconnectPending = true;
        // The RTC side and local observers are told before the first ping goes out, and the
        // connect report comes last.
        connection.sendEventToRTC("connect");
        if (connection.local) {
            SocketIoManager.notifyLocalSocketReady(connection.url);
        }
        connection.sendPing();
        connection.reportEventEnd("socket_connect", "connect");
    }
}
