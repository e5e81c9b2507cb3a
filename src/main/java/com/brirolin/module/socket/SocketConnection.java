/*
 * Keeps one socket.io-style WebSocket, opened with OkHttp, to either the local server URL or a
 * remote URL, and reports its state through the LocalWebSocketConnectionStatus mark helpers,
 * choosing the local or remote variant by the local flag. create builds the query string, replaces
 * any previous socket and restarts the heartbeat. Incoming text frames go through
 * processIncomingWebSocketMessage, which applies handshake settings, flips the connected flag and
 * hands event frames to handleNormalEvent. Events then go either to the RTC process through
 * Messengers or to PersistentConnectionMessage. Each heartbeat runs checkConnection, which either
 * pings or posts a rebuild on mainHandler, and network callbacks can also trigger that check.
 */
package com.brirolin.module.socket;

import static com.brirolin.module.socket.LocalWebSocketConnectionStatus.markConnected;
import static com.brirolin.module.socket.LocalWebSocketConnectionStatus.markConnecting;
import static com.brirolin.module.socket.LocalWebSocketConnectionStatus.markDisconnected;
import static com.brirolin.module.socket.LocalWebSocketConnectionStatus.markRemoteConnected;
import static com.brirolin.module.socket.LocalWebSocketConnectionStatus.markRemoteConnecting;
import static com.brirolin.module.socket.LocalWebSocketConnectionStatus.markRemoteDisconnected;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.core.message.distribution.Message;
import com.brirolin.core.message.distribution.PersistentConnectionMessage;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.TGLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the HeartBeat listener of every HeartBeat it creates, so onHeartBeat is the
 * periodic entry point for liveness checks.
 */
public class SocketConnection implements HeartBeat.HeartBeatListener {
    public static final String TAG = "_Persistent_Websocket_";

    protected Context context;
    public int userId;

    /**
     * Socket id from the handshake frame; it stays "0" until a handshake arrives and falls back to
     * "0" if the handshake lacks "sid". It is reported with each reportEventEnd.
     */
    public String socketId = "0";

    /**
     * Set by create from the target URL and read by every status, log-prefix and rebuild-delay
     * decision, so it always describes the most recent create call.
     */
    public boolean local = false;
    /**
     * True from the moment create hands the request to OkHttp until something clears it;
     * checkConnection relies on it to avoid starting a second local handshake.
     */
    public boolean connecting = false;
    public boolean reconnectPending = false;
    /**
     * Maximum age of an unanswered ping, 60 s by default. A handshake replaces it only with values
     * above 10 s.
     */
    public long pingTimeout = 60 * 1000;

    // ping 发送时间戳
    public long lastPingSentTime = -1;

    // RTC消息待发送
    public boolean rtcMessagePending = false;

    /**
     * Carries pending rebuilds; scheduleRebuild and destroy clear every message on it, so at most
     * one rebuild is queued at a time.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean enableSocketIOMessageFormat() {
        return messageFormatEnabled;
    }

    /**
     * When true, outgoing events are prefixed with "42" and incoming frames must carry that
     * prefix. When false, frames are sent as bare JSON arrays and incoming frames starting with
     * "[" are also accepted.
     */
    public boolean messageFormatEnabled = true;


    public static final String ACTION_RECEIVE = "com.brirolin.push.action.RECEIVE";

    public static final String KEY_EXTRA = "extra";


    /**
     * Registers two things: a receiver for the socket-destroy broadcast, made not-exported on
     * Android S and later, and a network callback for an empty NetworkRequest. Neither is
     * unregistered in this class, so each instance keeps both for its lifetime.
     */
    public SocketConnection(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.registerReceiver(new SocketIoDestroyReceiver(), new IntentFilter("com.brirolin.socket.io.SOCKET_DESTROY_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        } else context.registerReceiver(new SocketIoDestroyReceiver(), new IntentFilter("com.brirolin.socket.io.SOCKET_DESTROY_ACTION"));
        // 网络变化回调
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkChangeCallback netWorkCallback = new NetworkChangeCallback(this, cm);
        try {
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            if (cm != null) {
                cm.registerNetworkCallback(networkRequest, netWorkCallback);
            }
        } catch (Exception e) {
            TGLog.i(TAG, "[SocketIoConnection ] registerNetworkCallback error: " + e);
        }
    }

    /**
     * Runs on the main looper and receives the messages that other processes send to the messenger
     * below. It is created during field initialization, before the constructor body runs.
     */
    protected Handler messengerHandler = new RtcMessageHandler(SocketConnection.this, Looper.getMainLooper());

    public final Messenger messenger = new Messenger(messengerHandler);

    public void setEnableSocketIOMessageFormat(boolean enable) {
        messageFormatEnabled = enable;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Target for messages to the RTC side. While it is null, sendMessageToRtc drops the message
     * and only sets rtcMessagePending.
     */
    public Messenger clientMessenger;

    public boolean connected = false;

    public boolean isConnected() {
        return connected;
    }

    /**
     * Base URL without query parameters; create() with no argument reuses it, so it must never
     * contain the appended parameters.
     */
    public String url = "";
    public WebSocket webSocket;
    public HeartBeat.HeartBeatListener extraHeartBeatListener;

    public void create() {
        create(url);
    }

    /**
     * Opens a new socket to url; the order of steps is: validate, skip duplicate local connects,
     * cancel the old socket, record status, build the URL, start OkHttp, then restart the
     * heartbeat.
     */
    public void create(String url) {
        if (context == null) {
            TGLog.i(TAG, "[connect] context == null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            TGLog.i(TAG, "[connect] url == null");
            return;
        }

        // The duplicate guard applies only to the local server; a remote create always replaces
        // the current socket, even while a connect is in progress.
        boolean targetLocal = TextUtils.equals(url, PersistentConnection.localServerUrl());
        if (targetLocal && TextUtils.equals(this.url, url) && (connecting || connected)) {
            TGLog.i(TAG, "[local][connect] already connecting or connected, ignore duplicate create.");
            return;
        }
        // Cancelling and dropping the old socket first makes ownsWebSocket false for it, so
        // late callbacks from the replaced socket can be told apart from the new one.
        if (webSocket != null) {
            TGLog.i(TAG, logPrefix() + "[connect] cancel old websocket before create.");
            webSocket.cancel();
            webSocket = null;
        }
        local = targetLocal;
        if (local) {
            markConnecting(url);
            TGLog.i(TAG, logPrefix() + "[connect] local server url");
        } else {
            markRemoteConnecting(url);
        }
        this.url = url;

        try {
            TGLog.i(TAG, "[connect] original-url = " + url);
            // The device's ANDROID_ID is sent as uniq_id; if the lookup returns null the string
            // "null" is appended.
            String uniqueId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String parameters = "?user_id=" + userId
                    + "&target=app"
                    + "&platform=android"
                    + "&app_version=" + AppUtil.getVersionName(context)
                    + "&uniq_id=" + uniqueId
                    + "&sdkver=" + tinyVersion();
            url = url + parameters;
            TGLog.i(TAG, logPrefix() + "[connect] final-url = " + url);
            // Flags are reset before newWebSocket so that the asynchronous listener, which sets
            // connected only on a "40" frame, starts from a clean state.
            connected = false;
            connecting = true;
            webSocket = new OkHttpClient.Builder().build().newWebSocket(new Request.Builder().url(url).build(), new WebSocketEventListener(this));
            com.tg.app.util.BizLogWrapper.uploadEventStart("socket_connect");
        } catch (Throwable throwable) {
            TGLog.i(TAG, logPrefix() + "[connect] error: " + android.util.Log.getStackTraceString(throwable));
            connecting = false;
            connected = false;
            String reason = "connect error: " + throwable.getMessage();
            if (local) markDisconnected(this.url, reason); else markRemoteDisconnected(this.url, reason);

        }

        // The heartbeat is restarted even when the connect attempt failed, so the periodic
        // checkConnection keeps trying to rebuild.
        if (heartBeat != null) heartBeat.stop();
        heartBeat = new HeartBeat(this);
        heartBeat.start();

    }

    /**
     * Returns the text after the last dot of the fixed version string, which is sent as sdkver;
     * any exception yields "1".
     */
    private String tinyVersion() {
        try {
            String version = "2026.1008.1729.22213";
            final String[] split = version.split("\\.");
            return split[split.length - 1];
        } catch (Throwable throwable) {
            return "1";
        }
    }

    public HeartBeat heartBeat;

    /**
     * Tears down the current session: it drops queued rebuilds, closes the socket, tells the RTC
     * side, stops the heartbeat and marks the connection disconnected. The webSocket reference is
     * kept, so ownsWebSocket still matches it afterwards.
     */
    public void destroy() {
        TGLog.i(TAG, logPrefix() + "[destroy] ...");
        // Removes any pending rebuild so that a delayed create cannot reopen the connection after
        // the destroy.
        mainHandler.removeCallbacksAndMessages(null);
        connecting = false;
        if (webSocket != null) {
            if (connected) {
                TGLog.i(TAG, logPrefix() + "[destroy]: now socket is connected");
            }
            // Code 1000 is the WebSocket normal-closure code; the close happens asynchronously, so
            // connected may still be true until the listener reacts.
            webSocket.close(1000, "Bye Bye");
            sendEventToRTC(EVENT_DISCONNECT);
            TGLog.i(TAG, logPrefix() + "[destroy]: call disconnect ...");
            // Logs the connected flag again 5 s later, using a separate Handler so that the
            // removal of mainHandler messages does not cancel it.
            new Handler(Looper.getMainLooper()).postDelayed(this::recheckConnectionState, 5000);
        } else {
            TGLog.i(TAG, logPrefix() + "[destroy]: socket is null");
        }
        if (heartBeat != null) heartBeat.stop();
        extraHeartBeatListener = null;
        connected = false;
        if (local) markDisconnected(url, "destroy"); else markRemoteDisconnected(url, "destroy");
    }

    public final void recheckConnectionState() {
        if (connected) {
            TGLog.i(TAG, logPrefix() + "[destroy]: re-check , socket is still connected");
        } else {
            TGLog.i(TAG, logPrefix() + "[destroy]: re-check , socket is disconnect");
        }
    }

    /**
     * Routes a parsed event by content. Any payload whose JSON text contains "webrtc", in any key
     * or value, goes to the RTC process; everything else, including null data, is wrapped in a
     * Message and dispatched. Null data becomes a null body.
     */
    public void onMessageReceived(String event, JSONObject data) {
        if (data != null && data.toString().contains("webrtc")) {
            notifyRtcMessage(data);
        } else {
            Message msg = new Message(event, data != null ? data.toString() : null);
            PersistentConnectionMessage.dispatch(msg);
        }
    }

    @Override
    public void onHeartBeat() {
        TGLog.i(TAG, logPrefix() + "[onHeartBeat] ");
        checkConnection();
        if (extraHeartBeatListener != null) extraHeartBeatListener.onHeartBeat();
    }

    /**
     * Rebroadcasts an event as an intent limited to this app's package, carrying the event name
     * and the JSON text; a null object is logged and not sent.
     */
    public void dispatchEvent(String event, JSONObject obj) {
        if (context == null) {
            TGLog.i(TAG, logPrefix() + "[dispatch-event]: context == null， ignore event");
        } else {
            TGLog.i(TAG, logPrefix() + "[dispatch-event]: event = " + event);
            if (obj != null) {
                TGLog.i(TAG, logPrefix() + "[dispatch-event]: data = " + obj);
                Intent data = new Intent();
                data.setAction("com.brirolin.socket.io.SOCKET_EVENT_ACTION");
                data.setPackage(context.getPackageName());
                data.putExtra("com.brirolin.socket.io.SOCKET_EVENT", event);
                data.putExtra("com.brirolin.socket.io.SOCKET_PARAM", obj.toString());
                context.sendBroadcast(data);
            } else {
                TGLog.i(TAG, logPrefix() + "[dispatch-event]: data error");
            }
        }
    }

    public void setExtraHeartBeatListener(HeartBeat.HeartBeatListener extraHeartBeatListener) {
        this.extraHeartBeatListener = extraHeartBeatListener;
    }

    public void setUserId(int userId) {
        TGLog.i(TAG, "[setUserId] " + userId);
        this.userId = userId;
    }

    /**
     * Replaces any queued rebuild with one that runs immediately for the local server and after 2
     * s for a remote one. Repeated calls within the delay therefore collapse into a single create.
     */
    public final void scheduleRebuild() {
        mainHandler.removeCallbacksAndMessages(null);
        long delay = local ? 0 : 2000;
        TGLog.i(TAG, logPrefix() + "[rebuildConnectionLater] in " + delay);
        mainHandler.postDelayed(this::rebuildConnection, delay);
    }

    public final void rebuildConnection() {
        create();
    }

    private static final String EVENT_DISCONNECT = "disconnect";

    // 处理 socket.io 协议消息：0{..} 握手、40 连接、41 断开、3 pong、42[..] 事件
    public void processIncomingWebSocketMessage(String content) {
        // Matches on socket.io packet prefixes. The "0{" open packet carries the session settings,
        // "40" and "41" are namespace connect and disconnect, "3" is a pong, and "42" is an event;
        // frames matching none of these are only logged.
        if (content.startsWith("0{")) {
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage] INITIAL");
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage]   |____ " + content);
            int start = content.indexOf("{");
            if (start >= 0) {
                String json = content.substring(start);
                try {
                    JSONObject obj = new JSONObject(json);
                    socketId = obj.has("sid") ? obj.getString("sid") : "0";
                    // Missing fields default to 30 s, so a handshake without pingTimeout leaves
                    // the current timeout unchanged once the 10 s filter below is applied.
                    long pingInterval = obj.has("pingInterval") ? obj.getLong("pingInterval") : 30000;
                    long timeout = obj.has("pingTimeout") ? obj.getLong("pingTimeout") : 30000;
                    if (timeout > 10000) {
                        pingTimeout = timeout;
                    }
                    if (heartBeat != null) {
                        // The heartbeat interval never goes below 10 s. For example, a server
                        // pingInterval of 5000 becomes 10000, while 25000 is used as given.
                        if (pingInterval < 10000) {
                            pingInterval = 10000;
                        }
                        heartBeat.interval = pingInterval;
                    }
                    TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage]     |____ socketId: " + socketId);
                    TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage]     |____ pingInterval: " + pingInterval);
                    TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage]     |____ pingTimeout: " + pingTimeout);
                } catch (Exception ignored) {
                }
            }
            return;
        }
        if ("40".equals(content)) {
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage] CONNECTED");
            connected = true;
            markConnectedStatus();
            return;
        }
        if ("41".equals(content)) {
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage] DISCONNECTED");
            connected = false;
            markConnectionClosed("socket message disconnected");
            return;
        }
        if ("3".equals(content)) {
            // Logs the round-trip time since the last ping, then resets the timestamp to -1, which
            // tells checkConnection that no ping is outstanding.
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage] PONG " + (System.currentTimeMillis() - lastPingSentTime));
            lastPingSentTime = -1;
            return;
        }
        if (content.startsWith("42")) {
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage] NORMAL");
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage]   |____ " + content);
            handleNormalEvent(content);
            return;
        }
        // Bare JSON arrays are accepted only when the socket.io format is disabled, matching the
        // format that emitToSocket uses to send.
        if (!enableSocketIOMessageFormat() && content.startsWith("[")) {
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage] NORMAL");
            TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage]   |____ " + content);
            handleNormalEvent(content);
            return;
        }
        TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage] Unknown Message Protocol");
        TGLog.i(TAG, logPrefix() + "[dispatchSocketMessage]   |____ " + content);
    }

    public void markConnectedStatus() {
        if (local) markConnected(url); else markRemoteConnected(url);
    }

    public void markConnectionClosed(String reason) {
        if (local) markDisconnected(url, reason); else markRemoteDisconnected(url, reason);
    }

    public boolean ownsWebSocket(WebSocket socket) {
        return socket == webSocket;
    }

    /**
     * Sends the text as the payload of a "message" event. The JSON is re-serialized and then
     * placed in the array as a string. For example, {"a":1} becomes 42["message","{\"a\":1}"].
     * Text that is not valid JSON becomes an empty string payload.
     */
    public void emitToSocket(String message) {
        TGLog.i(TAG, "[sendMessageToRemote] ");
        JSONArray arr = new JSONArray();
        arr.put("message");
        String payload;
        try {
            payload = new JSONObject(message).toString();
        } catch (Exception e) {
            TGLog.i(TAG, "[sendMessageToRemote]    |__ parse as json error: " + e);
            payload = "";
        }
        arr.put(payload);
        StringBuilder cmd = new StringBuilder();
        if (messageFormatEnabled) {
            cmd.append("42");
        }
        cmd.append(arr.toString());
        TGLog.i(TAG, "[sendMessageToRemote]    |__ cmd: " + cmd.toString());
        if (webSocket != null) {
            // Nothing is sent when no socket exists; otherwise it logs whether OkHttp accepted the
            // frame for sending.
            TGLog.i(TAG, "[sendMessageToRemote]    |__ sent: " + webSocket.send(cmd.toString()));
        }
    }

    /**
     * Acts only when the new network has internet capability and a reconnect is pending; null
     * capabilities and networks without internet are ignored.
     */
    public void onNetworkChanged(NetworkCapabilities capabilities) {
        if (capabilities != null) {
            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                TGLog.i(TAG, "[checkNetworkCapabilities] internet broken.");
                return;
            }
            TGLog.i(TAG, "[checkNetworkCapabilities] internet ready.");
            if (reconnectPending) {
                checkConnection();
            }
        }
    }

    /**
     * Parses the array that starts at the first "[" of the frame. Element 0 is the event name and
     * element 1, if present, is read as text and parsed into a JSONObject. For example,
     * 42["alarm","{\"id\":3}"] yields name "alarm" and data {"id":3}.
     */
    public final void handleNormalEvent(String content) {
        TGLog.i(TAG, logPrefix() + "[handlerNormalEvent] " + content);
        if (content.contains("[")) {

            int payloadStart = content.indexOf("[");
            String payload = content.substring(payloadStart);
            TGLog.i(TAG, logPrefix() + "[handlerNormalEvent]  |__ payload = " + payload);

            try {
                JSONArray arr = new JSONArray(payload);
                boolean isMsg = arr.length() > 0;
                if (isMsg) {
                    JSONObject dataObj = null;
                    String dataName = arr.getString(0);
                    String jsonParam = "";
                    if (arr.length() > 1) {
                        jsonParam = arr.getString(1);
                    }

                    TGLog.i(TAG, logPrefix() + "[handlerNormalEvent]  |__ name = " + dataName);
                    TGLog.i(TAG, logPrefix() + "[handlerNormalEvent]  |__ param = " + jsonParam);

                    // An empty, "null" or unparsable parameter still dispatches the event, with
                    // null data. Only an unparsable outer array, or an empty array, dispatches
                    // nothing.
                    if (!TextUtils.isEmpty(jsonParam) && !"null".equals(jsonParam)) {
                        try {
                            dataObj = new JSONObject(jsonParam);
                        } catch (Throwable throwable) {
                            dataObj = null;
                            TGLog.i(TAG, logPrefix() + "[handlerNormalEvent]  |__ ERROR = " + throwable);
                        }
                    }
                    onMessageReceived(dataName, dataObj);
                }
            } catch (JSONException e) {
                TGLog.i(TAG, logPrefix() + "[handlerNormalEvent]  |__ JSONException = " + e);
            }


        } else {
            TGLog.i(TAG, logPrefix() + "[handlerNormalEvent]  |__ Unrecognized message type.");
        }
    }

    /**
     * Sends a plain string event with what = 0; for "disconnect", it also logs the current Wi-Fi
     * SSID when one is available.
     */
    public void sendEventToRTC(String event) {
        if (!TextUtils.isEmpty(event)) {
            TGLog.i(TAG, logPrefix() + "[sendEventToRTC] " + event);
            // what = 0：字符串事件
            sendMessageToRtc(0, event);
            if (EVENT_DISCONNECT.equals(event)) {
                WifiAp wifiAp = NetworkUtil.getConnectWifiSSID(context);
                if (wifiAp != null) {
                    TGLog.i(TAG,
                            logPrefix() + "[sendEventToRTC] wifi name: " + wifiAp.ssid);
                }
            }
        }
    }

    /**
     * Sends the JSON text with what = 1; null objects are ignored.
     */
    public void notifyRtcMessage(JSONObject obj) {
        if (obj != null) {
            TGLog.i(TAG, logPrefix() + "[notifyRtcMessage] " + obj);
            // what = 1：JSON 消息
            sendMessageToRtc(1, obj.toString());
        }
    }

    /**
     * Records the send time before sending the engine.io ping "2". Each ping overwrites the
     * timestamp, so the timeout check measures from the most recent unanswered ping.
     */
    public final void sendPing() {
        lastPingSentTime = System.currentTimeMillis();
        if (webSocket != null) {
            webSocket.send("2");
        }
    }

    /**
     * Runs on every heartbeat and for pending reconnects. A disconnected socket gets a rebuild,
     * except a local handshake that is still running. A connected socket either sends a ping or,
     * if the last ping is too old, gets a rebuild.
     */
    public final void checkConnection() {

        // 未连接，重建连接
        if (!connected) {
            // 本地连接正在握手中，不要触发新连接，等待当前握手结束。
            if (local && connecting) {
                TGLog.i(TAG, logPrefix() + "[checkConnection] connecting, skip rebuild.");
                return;
            }
            TGLog.i(TAG, logPrefix() + "[checkConnection] not connected, rebuild ...");
            scheduleRebuild();
        } else {
            // 已连接，检查ping超时
            if (lastPingSentTime > 0 && System.currentTimeMillis() - lastPingSentTime > pingTimeout) {
                // Example: with pingTimeout 60000 and a ping sent 61000 ms ago without a pong,
                // 61000 > 60000, so a rebuild is scheduled instead of another ping.
                TGLog.i(TAG, "[checkConnection] ping timeout (" + (System.currentTimeMillis() - lastPingSentTime) + " > " + pingTimeout + "), rebuild ...");
                scheduleRebuild();
            } else {
                TGLog.i(TAG, logPrefix() + "[checkConnection] PING ...");
                sendPing();
            }
        }
    }


    /**
     * Packs the text and the local flag into a Bundle and sends it over clientMessenger; the proto
     * value becomes msg.what, so the receiver can tell string events (0) from JSON messages (1).
     */
    public final void sendMessageToRtc(int proto, String message) {
        android.os.Message msg = new android.os.Message();
        msg.what = proto;
        try {
            if (clientMessenger != null) {
                Bundle bundle = new Bundle();
                bundle.putString("RtcIProcess_bundle_data", message);
                bundle.putBoolean("RtcIProcess_bundle_data_type", local);
                msg.setData(bundle);
                clientMessenger.send(msg);
                TGLog.i(TAG, logPrefix() + "[sendMessageToRTC] send to webrtc message success");
            } else {
                // The message itself is not queued here; only the pending flag records that
                // something could not be delivered.
                rtcMessagePending = true;
                TGLog.i(TAG, logPrefix() + "[sendMessageToRTC] clientMessenger is null");
            }
        } catch (Exception e) {
            // On a send failure, such as a dead remote process, it logs whether the binder is
            // still alive, so the failure can be told apart from a missing messenger.
            if (clientMessenger != null) {
                TGLog.i(TAG, logPrefix() + "[sendMessageToRTC] send to webrtc message failed, " + "clientMessenger  " + clientMessenger.getBinder().isBinderAlive());
            }
        }
    }

    public final String logPrefix() {
        if (local) {
            return "[local]";
        } else {
            return "[remote]";
        }
    }

    /**
     * Blocking diagnosis: it lists the DNS servers of the active network and pings each one, then
     * pings the fixed public addresses and a fixed public host. Each ping starts a process, so
     * callers run it off the main thread.
     */
    public final void runDnsDiagnosis() {
        String[] activeDnsServers;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                activeDnsServers = new String[0];
            } else {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork == null) {
                    activeDnsServers = new String[0];
                } else {
                    LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
                    if (linkProperties == null) {
                        activeDnsServers = new String[0];
                    } else {
                        List<InetAddress> dnsServers = linkProperties.getDnsServers();
                        if (dnsServers == null || dnsServers.isEmpty()) {
                            activeDnsServers = new String[0];
                        } else {
                            activeDnsServers = new String[dnsServers.size()];
                            for (int i = 0; i < dnsServers.size(); i++) {
                                activeDnsServers[i] = dnsServers.get(i).getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            activeDnsServers = new String[0];
            TGLog.i(TAG, logPrefix() + "[dns-diagnose] get dns failed: " + throwable);
        }

        // An empty list can mean a missing service, no active network, no link properties, no DNS
        // entries or a failed lookup; all of these log the same line.
        if (activeDnsServers.length == 0) {
            TGLog.i(TAG, logPrefix() + "[dns-diagnose] no active dns server found");
        } else {
            for (String dnsServer : activeDnsServers) {
                TGLog.i(TAG, logPrefix() + "[dns-diagnose] dns server: " + dnsServer);
                TGLog.i(TAG, logPrefix() + "[dns-diagnose] ping dns(" + dnsServer + "): " + pingHost(dnsServer));
            }
        }

        for (String publicDns : publicDnsServers) {
            TGLog.i(TAG, logPrefix() + "[dns-diagnose] ping public dns(" + publicDns + "): " + pingHost(publicDns));
        }
        TGLog.i(TAG, logPrefix() + "[dns-diagnose] ping www.baidu.com: " + pingHost("www.baidu.com"));
    }

    /**
     * Walks the cause chain and starts at most one background diagnosis, on the first throwable
     * whose message reports that the hostname has no address.
     */
    public final void diagnoseDnsFailure(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            String msg = t.getMessage();
            if (!TextUtils.isEmpty(msg) && msg.contains("No address associated with hostname")) {
                TGLog.i(TAG, logPrefix() + "[onFailure]  |___ dns diagnose start");
                TGThreadPool.execute(this::runDnsDiagnosis);
                return;
            }
        }
    }

    /**
     * Runs one ICMP ping through the system ping command, with stderr merged into stdout. Output
     * lines are trimmed and joined with " | ". The result is "exitCode=N", "exitCode=N,
     * output=..." or "error=..." when starting or reading fails.
     */
    public static String pingHost(String host) {
        StringBuilder output = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        try {
            process = new ProcessBuilder("ping", "-c", "1", host).redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (output.length() > 0) {
                    output.append(" | ");
                }
                output.append(line.trim());
            }
            // The wait happens after the whole output has been read, so the process cannot block
            // on a full output pipe.
            int exitCode = process.waitFor();
            if (output.length() == 0) {
                return "exitCode=" + exitCode;
            }
            return "exitCode=" + exitCode + ", output=" + output;
        } catch (Throwable throwable) {
            return "error=" + throwable;
        } finally {
            // The reader is closed and the process destroyed whatever the outcome, so no child
            // process outlives the call.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Fixed addresses that every runDnsDiagnosis pings, in addition to the network's own DNS
     * servers.
     */
    public static final String[] publicDnsServers = {
            "223.5.5.5",
            "223.6.6.6",
            "119.29.29.29"
    };

    /**
     * Ends a business-log event, such as the "socket_connect" event started in create. The current
     * socketId, userId and status are captured now, and the upload is posted to the main thread.
     */
    public final void reportEventEnd(String eventKey, String status) {
        final HashMap<String, String> parameter = new HashMap<>();
        parameter.put("socket_id", socketId);
        parameter.put("user_id", String.valueOf(userId));
        parameter.put("status", status);
        new Handler(Looper.getMainLooper()).post(() -> com.tg.app.util.BizLogWrapper.uploadEventEnd(eventKey, parameter));
    }

}
