/*
 * Runs a WebRTC connection to one camera device on top of P2pCamera's connection state and IO ctrl
 * thread, with signalling through RtcIProcess. A connect replaces any current WebrtcSession with a
 * new one whose random 12-character id also serves as offerId. It then builds a Peer and
 * PeerConnection from the parsed ICE servers and reads two statuses from the session buffer: the
 * device answer, then the link result. Incoming signalling is matched by that id and dispatched
 * through Commands, while offers and candidates leave via sendMessage. Deferred and asynchronous
 * work is gated by isCurrentSession, so work belonging to a closed or replaced session is dropped;
 * sends acquire and release the session's peer.
 */
package com.brirolin.module.camera.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.brirolin.module.camera.webrtc.command.Command;
import com.brirolin.module.camera.webrtc.command.Commands;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.app.camera.P2pCamera;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * 一个WebrtcCamera对象只有一条当前连接。
 * sessionId可以序列化、日志记录，但实际使用的时候，必须和session对象一起看，防止目标不明确。
 */
@NotProguard
public class WebrtcCamera extends P2pCamera implements ClientListener, RtcIProcessListener, OnWebrtcBufferCallback {
    public static final int RTC_SUCCESSFUL = 17;
    public static final String TAG = "WebrtcCamera";
    private final Handler uiHandlerForTimeoutNotify;
    /**
     * Main-looper handler used only by postForSession, so clearing it in sessionRtcClose cancels
     * every delayed task queued for the ending session.
     */
    private final Handler sessionCallbacks = new Handler(Looper.getMainLooper());
    private final int CONNECTION_STATE_CREATE_OFFER = 16;
    /**
     * Status pushed into the session buffer when the device answer arrives; startConnectForTask
     * compares its first status read against it to decide whether to read a second one.
     */
    private final int CONNECTION_STATE_ANSWER = 17;
    /**
     * Id of the current session, written into the "id" of every outgoing offer and candidate and
     * into uploadLog; it is null between sessions and is read without holding the lock.
     */
    public volatile String offerId;
    /**
     * Local user id, sent as "from" in outgoing signalling and reported as user_id.
     */
    private String name;
    private Commands commandFactory;
    private long startMS;
    private PeerConnectionFactory factory;
    /**
     * Filled once by the constructor; every PeerConnection created by peerConnection is configured
     * from this list.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Follows receivedEvent; it starts false, so a connect attempt made before the first "connect"
     * event only asks for the socket status.
     */
    private boolean isSocketConnected = false;
    /**
     * True from the start of a connect attempt until it succeeds or the session closes; while
     * true, a socket "connect" event restarts the connect if the peer is not connected.
     */
    private boolean isConnectAction = false;
    /**
     * Repointed to the new session's buffer by startConnectForTask, and not reset on close, so
     * reads and incoming data always use the most recently created session's buffer.
     */
    private volatile WebrtcBuffer webrtcBuffer = new WebrtcBuffer();
    /**
     * Set when a connect reaches status 2; while false, a socket "disconnect" tears the session
     * down.
     */
    private boolean hasConnected = false;
    /**
     * The single live session, or null after sessionRtcClose; each callback compares its own
     * session against it.
     */
    private volatile WebrtcSession currentSession;

    /**
     * Parses the ICE servers before any connection can start, and registers this camera under
     * deviceId as an RtcIProcess listener through the UI thread.
     */
    public WebrtcCamera(String localUserId, String deviceId, String thirdId, String deviceType, String iceServerJson) {
        super(deviceId, "", thirdId, deviceType);
        this.uiHandlerForTimeoutNotify = new Handler(Looper.getMainLooper());
        this.name = localUserId;
        addIceServer(iceServerJson);
        commandFactory = new Commands();
        factory = WebRtcManager.getInstance().getPeerConnectionFactory();
        TGLog.i(TAG, "WebrtcCamera constructor enableLanSearch");
        TGThreadPool.executeOnUiThread(() -> RtcIProcess.getInstance().addRtcIProcessListener(deviceId, WebrtcCamera.this));
    }

    /**
     * Turns a JSON array of objects with is_turn, ip, port, user and pass into IceServer entries
     * whose URL is "turn:ip:port" when is_turn is 1 and "stun:ip:port" otherwise. Entries without
     * an ip or port are skipped.
     */
    private void addIceServer(String iceServersJson) {
        String ipTab = "";
        String transType;
        try {
            if (!TextUtils.isEmpty(iceServersJson)) {
                JSONArray array = new JSONArray(iceServersJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        int isTurn = jsonObject.optInt("is_turn");
                        String port = jsonObject.optString("port");
                        String ip = jsonObject.optString("ip");
                        String user = jsonObject.optString("user");
                        String pass = jsonObject.optString("pass");
                        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(port)) {
                            continue;
                        }
                        Context context = GlobalApplicationContext.application().getApplicationContext();
                        // Internal and gateway addresses are never added as ICE servers.
                        if (NetworkUtil.isInternalIp(ip)) {
                            TGLog.i(TAG, "ip is local ip " + ip);
                            continue;
                        }
                        if (NetworkUtil.isGatewayIp(ip, context)) {
                            TGLog.i(TAG, "ip is gateway ip " + ip);
                            continue;
                        }
                        if (isTurn == 1) {
                            transType = ("turn");
                        } else {
                            transType = ("stun");
                        }
                        // For example is_turn 0 and port "3478" give "stun:<ip>:3478", with user
                        // and pass passed through as credentials.
                        ipTab = String.format("%s:%s:%s", transType, ip, port);
                        TGLog.d(TAG, ipTab + " use:" + user);
                        iceServers.add(new PeerConnection.IceServer(ipTab, user, pass));
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed array or entry ends parsing there; servers added before the failure stay
            // in the list.
            e.printStackTrace();
        }
    }

    /**
     * Starts the IO ctrl receive thread if it is not running before sendPwd, so the device's
     * replies can be read, then records mode as "localType - remoteType" plus both addresses. When
     * called from startConnectForTask this overwrites the local-only mode set there.
     */
    final void connectedWithSendPwd() {
        TGLog.i(getTag(), uid + " CONNECTION_STATE_CONNECTED>>");
        if (!isRunningRecvIOCtrlThread) {
            createIOCtrlThread();
        }
        sendPwd();
        Peer p = getPeer();
        if (null != p) {
            mode = p.getLocal().getCandidateType() + " - " + p.getRemote().getCandidateType();
            myWanIP = p.getLocal().getConnectionAddress();
            remoteIp = p.getRemote().getConnectionAddress();
        }
    }

    /**
     * Ignores removals for any id other than the current session's; otherwise it posts teardown
     * and the state-3 report to the main looper, which run only if that session is still current.
     */
    private void disconnectWithRemovePeer(String sessionID) {
        WebrtcSession session = this.currentSession;
        if (session == null || sessionID == null || !sessionID.equals(session.sessionId)) return;
        postForSession(session, () -> {
            disconnectInternal();
            receiveUpdateConnectStates(3);
        }, 0);
    }

    /**
     * Reads the peer without acquirePeer, unlike the send and message paths.
     */
    private Peer getPeer() {
        WebrtcSession session = this.currentSession;
        return session == null ? null : session.getPeer();
    }

    /**
     * Holds the peer through acquirePeer for the whole command and releases it in finally, even
     * when the command throws. Unknown types do nothing and exceptions are only logged.
     * initPeerConnection uses the "init" type with a null payload.
     */
    private void handleOnMessage(WebrtcSession session, String type, JSONObject payload) {
        if (!isCurrentSession(session)) return;
        Peer peer = session.acquirePeer();
        if (null == peer) return;
        try {
            Command command = commandFactory.get(type);
            if (null == command) return;
            command.execute(peer, payload, WebrtcCamera.this);
        } catch (Exception e) {
            TGLog.e(TAG, "handleOnMessage failed: " + type + " " + e);
        } finally {
            session.releasePeer();
        }
    }

    /**
     * True only when the session is the current one and, when its offerId field is set,
     * isCurrentConnectionTask also accepts that value; a null offerId skips the task check.
     */
    final synchronized boolean isCurrentSession(WebrtcSession session) {
        return session != null
                && currentSession == session
                && (session.offerId == null || isCurrentConnectionTask(session.offerId));
    }

    /**
     * False when there is no session or no peer to acquire.
     */
    private boolean isPeerConnectionConnected() {
        WebrtcSession session = this.currentSession;
        Peer p = session == null ? null : session.acquirePeer();
        if (p == null) return false;
        try {
            return p.isConnected();
        } finally {
            session.releasePeer();
        }
    }

    /**
     * Case-insensitive "sim" substring test on the device type; sendMessage uses it to send only
     * relay candidates.
     */
    private boolean isSimDevice() {
        if (TextUtils.isEmpty(getDevice_type()))
            return false;
        return getDevice_type().toLowerCase().contains("sim");
    }

    private boolean isSocketDisconnectedDelay() {
        return !isSocketConnected;
    }

    private PeerListener listenerFor(WebrtcSession session) {
        return new WebrtcCameraPeerListener(WebrtcCamera.this, session);
    }

    /**
     * Called with the current offerId; the id check plus postForSession make sure a session
     * replaced in the meantime is not torn down.
     */
    private void onWebrtcIceClosed(String sessionID) {
        WebrtcSession session = this.currentSession;
        if (session == null || sessionID == null || !sessionID.equals(session.sessionId)) return;

        //转到UI线程清理引用
        postForSession(session, () -> {
            quitThread(true);
            sessionRtcClose();
        }, 0);
    }

    // 延迟执行，仅当session仍是当前session时才运行
    final void postForSession(WebrtcSession session, Runnable task, long delayMillis) {
        // The check is repeated when the task fires because the session may be replaced during the
        // delay. The task runs under the camera's monitor, so it cannot interleave with
        // synchronized session changes.
        sessionCallbacks.postDelayed(() -> {
            synchronized (WebrtcCamera.this) {
                if (isCurrentSession(session)) {
                    task.run();
                }
            }
        }, delayMillis);
    }

    /**
     * Always hands the string to RtcIProcess on the UI thread; besides signalling JSON it is also
     * used to send the plain request "get_socket_status".
     */
    private void rtcSend(String data/*webRtc准备把这个字符串发出去*/) {
        TGThreadPool.executeOnUiThread(() ->
                RtcIProcess.getInstance().sendMessage(data, enableLanSearch));
    }

    /**
     * Wraps data in {from: name, to: uid, type: "webrtc", message: data} and mutates the passed
     * object. An offer becomes type "call" with its SDP base64-encoded (NO_WRAP) under "offer",
     * plus id = offerId and use_dtls = 0. A candidate gets type and id added. Other types and null
     * data send nothing.
     */
    final void sendMessage(String type, JSONObject data) {
        if (data != null) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("from", name);
                payload.put("to", uid);

                if (TextUtils.equals(type, "offer")) {
                    data.put("type", "call");
                    String sdp = data.optString("sdp");
                    String offer = android.util.Base64.encodeToString(sdp.getBytes(), android.util.Base64.NO_WRAP);
                    data.remove("sdp");
                    data.put("offer", offer);
                    data.put("id", offerId);
                    data.put("use_dtls", 0);
                    Log.i(TAG, data.toString());
                    payload.put("type", "webrtc");
                    payload.put("message", data);
                    rtcSend(payload.toString());

                    uploadLog(("offer"), name, uid);
                } else if (TextUtils.equals(type, "candidate")) {
                    // The IPv6 and relay tests run on the whole JSON text of the candidate, not on
                    // a parsed address field.
                    String ip = data.toString();
                    if (StringUtils.isIPV6Format(ip) || (!StringUtils.isRelay(ip) && isSimDevice())) {
                        return;
                    }
                    payload.put("type", "webrtc");
                    data.put("type", type);
                    data.put("id", offerId);
                    payload.put("message", data);
                    rtcSend(payload.toString());

                    uploadLog(("app_" + type), name, uid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets all per-session fields before closing, so isCurrentSession fails for the old session
     * at once, and clears pending work on all three handlers. With no session it only resets
     * fields and handlers.
     */
    final synchronized void sessionRtcClose() {
        WebrtcSession session = this.currentSession;
        this.currentSession = null;
        offerId = null;
        sessionID = -1;
        hasConnected = false;
        isConnectAction = false;

        uiHandlerForTimeoutNotify.removeCallbacksAndMessages(null);
        sessionCallbacks.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (session != null) {
            session.close();
        }
    }

    /**
     * Only one attempt owns the camera at a time: a stale taskId returns at once, and any existing
     * session is closed before the new one is created. Peer setup and the status reads happen
     * outside the monitor because receivedMessage needs isCurrentSession, which is synchronized,
     * to push the answer status.
     */
    private void startConnectForTask(Long taskId) {
        WebrtcSession session;
        synchronized (WebrtcCamera.this) {
            if (taskId != null && !isCurrentConnectionTask(taskId)) return;
            sessionRtcClose();//丢弃当前可能存在的session
            // The random id doubles as offerId, so device replies whose "id" equals it are matched
            // in receivedMessage.
            currentSession = session = new WebrtcSession(StringUtils.getRandomStr(12), taskId, WebrtcSession.closeExecutor);
            offerId = session.sessionId;
            webrtcBuffer = session.buffer;
            isConnectAction = true;
            startMS = System.currentTimeMillis();
        }

        initPeerConnection(session);

        // When the socket is not up, initPeerConnection has already requested its status; the
        // later "connect" event calls connect again because isConnectAction is still true.
        if (isSocketDisconnectedDelay()) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step", "连接终止，因为长连接未就位");
            return;
        }

        TGLog.i(getTag(), uid + " startConnect>> " + connectionState);
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step", "等待设备的\"answer\"消息...");
        int status = session.buffer.getRtcStatus(8000);
        TGLog.i(TAG, "[startConnect] got first status = " + status);
        // The session may have been closed or replaced while reading the status, so a stale
        // attempt stops here without reporting anything.
        if (!isCurrentSession(session)) return;
        if (status == CONNECTION_STATE_ANSWER) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, uid, "webrtc_connect_step", "已经收到设备的\"answer\"消息，等待底层建立连接");
            TGLog.i(TAG, "[startConnect] waiting for next status ...");
            // The second status replaces the first, so the result check below uses it. If no
            // answer came, the first status is what gets judged.
            status = session.buffer.getRtcStatus(6000);
            TGLog.i(TAG, "[startConnect] got second status = " + status);
            TGLog.i(getTag(), uid + " startConnect>> waiting  create offer " + connectionState);
        } else {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, uid, "webrtc_connect_step", "未收到设备的\"answer\"消息，设备可能不在线、或者发生其他异常！");
        }

        synchronized (WebrtcCamera.this) {
            if (!isCurrentSession(session)) return;
            Peer peer = session.getPeer();

            HashMap<String, String> p2pInfo = new HashMap<>();
            p2pInfo.put("offer_id", offerId);
            p2pInfo.put("user_id", name);
            p2pInfo.put("p2pType", "webrtc");

            if (null != peer) {
                mode = peer.getLocal().getCandidateType();
                myWanIP = peer.getLocal().getConnectionAddress();
                remoteIp = peer.getRemote().getConnectionAddress();
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                    "framework-connect-session-id", WebrtcStatusMapping.readable(offerId, status));
            Statistics.INSTANCE.create("client_device_connect", "设备连接细节")
                    .deviceId(uid)
                    .ext("WEBRTC1 连接返回的结果：" + WebrtcStatusMapping.readable(offerId, status))
                    .enqueue();
            // Status 2 is the success case: sessionID becomes 1, then connectedWithSendPwd runs,
            // the attempt flag is cleared and hasConnected is set.
            if (status == 2) {
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                        "core-connect-success", mode + ", Webrtc");
                sessionID = 1;
                uploadP2pConnected(p2pInfo);
                connectedWithSendPwd();
                isConnectAction = false;
                hasConnected = true;
            } else {
                sessionID = -1;
                if (null != peer)
                    p2pInfo.put("connect_detail", peer.getPeerConnectionDetail());
                uploadP2pFailed("p2p_connect", p2pInfo);
                TGLog.i(getTag(), uid + " CONNECTION_STATE_CONNECT_FAILED>>");
                connectionState = 8;
                // States 8 and then -100 are reported, with a session check after each, so a
                // session closed by code reacting to a report gets no further reports. State 13
                // follows 3000 ms later only if the session is still current then.
                receiveUpdateConnectStates(connectionState);
                if (!isCurrentSession(session)) return;

                receiveUpdateConnectStates(-100);
                if (!isCurrentSession(session)) return;

                postForSession(session, () -> {
                    TGLog.i(TAG, "[startConnect] notify delayed CONNECTION_STATE_SESSION_CLOSED_TIMEOUT");
                    receiveUpdateConnectStates(13);
                }, 3000);
            }
        }
    }

    /**
     * Every log line carries the current offerId alongside action, target, time and sender.
     */
    private void uploadLog(String action, String self, String dev) {
        BizLogWrapper.uploadLogN("p2p_connect", String.format("type:%s,to:%s,time:%s from:%s,id:%s", action, dev, DateUtil.getCurrentTime(), self, offerId));
    }

    @Override
    public void OnRevAVFrame(int channelIndex, byte[] buffer) {
        // Goes into whichever buffer webrtcBuffer currently points to.
        webrtcBuffer.revAVFrame(channelIndex, buffer);
    }

    /**
     * Binds the peer's listener and buffer callback to this session. If creating the
     * PeerConnection throws, the peer is handed to a throwaway WebrtcSession with the same id and
     * no task, that session is closed to dispose of the peer, and the exception reaches
     * initPeerConnection.
     */
    public Peer createPeer(WebrtcSession session) {
        Peer peer = new Peer(session.sessionId, listenerFor(session), new WebrtcCameraBufferCallback(session));
        try {
            peer.setPeerConnection(peerConnection(peer));
        } catch (RuntimeException e) {
            WebrtcSession closer = new WebrtcSession(session.sessionId, null, WebrtcSession.closeExecutor);
            synchronized (closer) {
                if (!closer.closed && closer.peer == null) {
                    closer.peer = peer;
                } else {
                    closer.closePeerAsync(peer);
                }
            }
            closer.close();
            throw e;
        }
        return peer;
    }

    @Override
    synchronized public void disconnectInternal() {
        connectionState = 3;
        quitThread(true);
        sessionRtcClose();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Builds no peer while the socket is down and only asks for the socket status instead. A
     * created peer is attached only if the session is still open and has no peer; otherwise the
     * new peer is closed asynchronously and "init" is not sent.
     */
    public void initPeerConnection(WebrtcSession session) {
        if (!isCurrentSession(session)) return;
        if (isSocketDisconnectedDelay()) {
            rtcSend("get_socket_status");
            return;
        }
        final boolean isSetPeer;
        try {
            Peer peer = createPeer(session);

            synchronized (session) {
                if (!session.closed && session.peer == null) {
                    session.peer = peer;
                    isSetPeer = true;
                } else {
                    session.closePeerAsync(peer);
                    isSetPeer = false;
                }
            }
        } catch (RuntimeException e) {
            TGLog.e(TAG, "[peer-create-failed] " + e);
            // Pushes -1 as the session status, which is neither CONNECTION_STATE_ANSWER nor 2, so
            // startConnectForTask takes its failure path when it reads it.
            session.buffer.updateStatus(-1);
            return;
        }
        if (isSetPeer) {
            handleOnMessage(session, "init", null);
        }
    }

    @Override
    public void onInitializingCall(Peer peer) {
        if (peer != null) {
            // The peer itself observes the offer creation, using the shared mediaConstraints.
            peer.getPeerConnection().createOffer(peer, Environment.mediaConstraints);
        }
    }

    @Override
    public void onRemovePeer(String sessionID) {
        disconnectWithRemovePeer(sessionID);
    }

    @Override
    public void onRevCmdData(byte[] buffer) {
        webrtcBuffer.revCmdData(buffer);
    }

    public PeerConnection peerConnection(PeerConnection.Observer observer) {
        // IPv6 is disabled, matching sendMessage dropping IPv6 candidates. A null connection from
        // the factory becomes an IllegalStateException, which createPeer catches.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);

        rtcConfig.maxIPv6Networks = 0;
        rtcConfig.disableIPv6OnWifi = true;
        PeerConnection connection = this.factory.createPeerConnection(rtcConfig, observer);
        if (connection == null) {
            TGLog.i(TAG, "createPeerConnection failed");
            throw new IllegalStateException("createPeerConnection failed");
        }
        return connection;
    }

    @Override
    public byte[] readP2PData(byte channel, int timeOut) {
        byte[] data;
        // 通道0为命令数据，其余为音视频帧
        if (channel == 0) {
            data = webrtcBuffer.readCmd(2000);
        } else {
            data = webrtcBuffer.readFrameData(channel, 1000);
        }

        if (data != null) {
            sessionTimeOutFixed();//任何数据都算活动
        } else {
            checkP2pSessionTimeOut();
        }
        return data;
    }

    @Override
    public void receivedEvent(String event) {
        TGLog.i(getTag(), uid + " Websocket receivedEvent " + event);
        switch (event) {
            case "disconnect":
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step", "长连接状态回调：断开了！");
                isSocketConnected = false;
                TGLog.i(TAG, "receivedEvent hasConnected " + hasConnected);
                if (!hasConnected) {
                    TGLog.i(TAG, "receivedEvent disconnect ");
                    onWebrtcIceClosed(offerId);
                }
                break;
            case "connect": {
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step", "长连接状态回调：已连接");

                isSocketConnected = true;
                TGLog.i(TAG, "[Websocket] receivedEvent hasConnected " + hasConnected);
                TGLog.i(TAG, "[Websocket] receivedEvent isPeerConnectionConnected " + isPeerConnectionConnected());
                TGLog.i(TAG, "[Websocket] receivedEvent connectionState  " + connectionState);
                TGLog.i(TAG, "[Websocket] receivedEvent isConnectAction  " + isConnectAction);
                if (isConnectAction && !isPeerConnectionConnected()) {
                    connectionState = 3;
                    connect();
                } else {
                    receiveUpdateConnectStates(connectionState);
                }
                break;
            }
            default:
                isSocketConnected = false;
                break;
        }
    }

    @Override
    public void receivedMessage(JSONObject event) throws JSONException {
        Log.i(TAG, event.toString());
        TGLog.d(TAG, "[Websocket][receivedMessage] data: " + event.toString());
        JSONObject dataObj = event;
        String to = dataObj.optString("to");
        String from = dataObj.optString("from");
        String message = dataObj.optString("message");
        JSONObject payload = new JSONObject(message);
        String messageType = payload.optString("type");
        String remoteId = payload.optString("id");
        WebrtcSession session = this.currentSession;

        if (!TextUtils.isEmpty(messageType) && session != null && TextUtils.equals(remoteId, session.sessionId)) {
            if (isCurrentSession(session)) {
                if (TextUtils.equals(messageType, "answer")) {
                    String sdp = payload.optString("sdp");
                    payload.put("sdp", new String(Base64.decode(sdp, Base64.NO_WRAP)));
                    session.buffer.updateStatus(CONNECTION_STATE_ANSWER/*设备回传answer*/);
                    uploadLog(messageType, from, to);
                } else if (TextUtils.equals(messageType, "candidate")) {
                    String sdp = payload.optString("sdp");
                    message = new String(Base64.decode(sdp, Base64.NO_WRAP));
                    payload = new JSONObject(message);

                    uploadLog(("device_" + messageType), from, to);
                }
                TGLog.i(TAG, "playload》》： " + payload.toString());
                handleOnMessage(session, messageType, payload);
            }
        }
    }

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        TGLog.i(getTag(), getTag() + " uuid:%s [recvIOCtrlFromDeviceHandle] ", uid);
        //这里是 CMD数据流

        byte[] data = webrtcBuffer.readCmd(2000);

        // The read happens before this check, so a command read after the thread stops is
        // discarded.
        if (!isRunningRecvIOCtrlThread) {
            return 0;
        }

        if (null == data || data.length < 8) {
            return 0;
        }

        int msgType = Packet.byteArrayToInt_Little(data, 0);
        int msgLen = Packet.byteArrayToInt_Little(data, 4);
        if (msgLen <= 0) {
            return 0;
        }

        if (data.length == msgLen + 8) {
            byte[] content = new byte[msgLen];
            System.arraycopy(data, 8, content, 0, msgLen);
            recvIOCtrlFromDeviceContentHandle(msgType, content);
        }
        return 0;
    }

    @Override
    public void sendAudioData(byte[] data, int offset, int length) {
        WebrtcSession session = this.currentSession;
        Peer p = session == null ? null : session.acquirePeer();
        if (p == null) return;
        try {
            session.buffer.sendAudio(p, audioPacketG711aFrame(data, offset, length));
        } finally {
            session.releasePeer();
        }
    }

    @Override
    public int sendIOCtrl(IOCtrlMsg cmd) {
        WebrtcSession session = this.currentSession;
        Peer p = session == null ? null : session.acquirePeer();
        if (p == null) return 0;
        try {
            return session.buffer.sendCmd(p, sendIOCtrlPacket(cmd));
        } finally {
            session.releasePeer();
        }
    }

    @Override
    public boolean sendVideoFrame(byte[] data) {
        WebrtcSession session = this.currentSession;
        Peer p = session == null ? null : session.acquirePeer();
        if (p == null) return false;
        try {
            session.buffer.sendAudio(p, data);
        } finally {
            session.releasePeer();
        }
        return true;
    }

    @Override
    public void sessionClose() {
        sessionRtcClose();
    }

    @Override
    public void sessionForceClose() {
        sessionRtcClose();
    }

    @Override
    public void startConnect() {
        startConnectForTask(null);
    }

    @Override
    public void startSpeaking() {
        // The channel must be set before super.startSpeaking so audio goes out on channel 5.
        chIndexForSendAudio = 5;
        super.startSpeaking();
        TGLog.i(TAG, "Speaking start");
    }

    @Override
    public void startConnect(long taskId) {
        startConnectForTask(taskId);
    }

    @Override
    public void onThrowable(Throwable e) {

    }

    @Override
    public void onCall(String peerId) {

    }
}
