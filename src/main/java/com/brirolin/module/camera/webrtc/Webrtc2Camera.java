/*
 * Runs a camera connection over WebRTC on top of P2pCamera. startConnect opens a new WebrtcSession
 * and builds its Peer. It then blocks on the session buffer's status queue until the device's
 * answer and the connection result arrive, and either sends the password or reports failure.
 * Signaling messages and peer callbacks reach Command objects only when they belong to
 * currentSession, while incoming command and frame bytes land in WebrtcBuffer queues that reader
 * loops poll. Deferred work goes through postForSession on the main looper, and sessionRtcClose
 * drops the session, resets the connection fields and cancels every pending post.
 */
package com.brirolin.module.camera.webrtc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.iot.core.data.statistics.RenderLatencyMonitorManager;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class Webrtc2Camera extends P2pCamera implements ClientListener, RtcIProcessListener, OnWebrtcBufferCallback {
    public static final String TAG = "Webrtc2Camera";
    private final int CONNECTION_STATE_CREATE_OFFER = 16;
    /**
     * Status pushed onto the session buffer when the device's answer arrives; it equals
     * RTC_SUCCESSFUL, which is the value the first wait in startConnectForTask looks for.
     */
    private final int CONNECTION_STATE_ANSWER = 17;
    /**
     * Id of the current session, set in startConnectForTask and cleared by sessionRtcClose; it is
     * used in signaling logs and to close ICE when the socket disconnects.
     */
    public volatile String webrtcID;
    /**
     * Value returned by startCallV2 for the current session; reported as offer_id and passed to
     * WebrtcStatusMapping.
     */
    public volatile String offerId;
    /**
     * Points to the current session's buffer after each start; the incoming frame, command and
     * read paths use this field instead of looking up the session.
     */
    private volatile WebrtcBuffer webrtcBuffer = new WebrtcBuffer();
    /**
     * True only after a successful connect, and only then does a socket disconnect close the ICE
     * session.
     */
    private boolean hasConnected = false;
    public static final int RTC_SUCCESSFUL = 17;
    private PeerConnectionFactory factory;
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private String appId;
    private String webrtcv2Token;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isSocketConnected = false;
    /**
     * True from the start of a connect attempt until success or close; a socket reconnect inside
     * that window restarts the connect.
     */
    private boolean isConnectAction = false;
    private long startMS;
    private Commands commandFactory;
    private final Handler uiHandlerForTimeoutNotify = new Handler(Looper.getMainLooper());
    /**
     * Carries only postForSession tasks, so sessionRtcClose can cancel all of them at once.
     */
    private final Handler sessionCallbacks = new Handler(Looper.getMainLooper());
    /**
     * The one live session; it is replaced under the object lock, but the send and callback paths
     * read it without the lock and then re-check it with isCurrentSession.
     */
    private volatile WebrtcSession currentSession;

    public Webrtc2Camera(String appId, String uuid, String clientUsername, String clientPasswd, String webrtcv2Token) {
        super(uuid, "", clientUsername, clientPasswd);
        this.appId = appId;
        this.webrtcv2Token = webrtcv2Token;
        this.commandFactory = new Commands();
        this.factory = WebRtcManager.getInstance().getPeerConnectionFactory();
    }

    /**
     * Called on success with the object lock held: starts the inherited IO-control receive thread
     * if it is not running, sends the password, then copies the peer's candidate type and
     * addresses into the reporting fields.
     */
    final void connectedWithSendPwd() {
        TGLog.i(getTag(), this.uid + " CONNECTION_STATE_CONNECTED>>");
        if (!this.isRunningRecvIOCtrlThread) {
            this.createIOCtrlThread();
        }

        this.sendPwd();
        Peer peer = getPeer();
        if (peer != null) {
            this.mode = peer.getLocal().getCandidateType();
            this.myWanIP = peer.getLocal().getConnectionAddress();
            this.remoteIp = peer.getRemote().getConnectionAddress();
        }
    }

    /**
     * 断开当前会话的连接
     *
     * @param uid 入参反馈的远端PeerId
     */
    private void disconnectWithRemovePeer(String uid) {
        // Ids from other or older sessions are ignored; the disconnect runs on the main looper and
        // is dropped if the session ends first.
        WebrtcSession session = this.currentSession;
        if (session == null || uid == null || !uid.equals(session.sessionId)) {
            return;
        }
        postForSession(session, () -> {
            this.disconnectInternal();
            this.receiveUpdateConnectStates(3);
        }, 0);
    }

    private Peer getPeer() {
        WebrtcSession session = this.currentSession;
        return session == null ? null : session.getPeer();
    }

    private void handleOnMessage(WebrtcSession session, String type, JSONObject message) {
        if (!isCurrentSession(session)) {
            return;
        }

        // The peer is held from acquirePeer until releasePeer in the finally, so the hold is
        // returned even if the command throws; a type with no command does nothing.
        Peer peer = session.acquirePeer();
        if (peer == null) {
            return;
        }

        try {
            Command command = this.commandFactory.get(type);
            if (command != null) {
                command.execute(peer, message, this);
            }
        } catch (Exception exception) {
            TGLog.e(TAG, "handleOnMessage failed: " + type + " " + exception);
        } finally {
            session.releasePeer();
        }
    }

    /**
     * A session counts as current only while it is the stored one and, for a session started with
     * an offer id, while the inherited isCurrentConnectionTask still accepts that id; deferred
     * tasks and late callbacks pass through this check.
     */
    final synchronized boolean isCurrentSession(WebrtcSession session) {
        return session != null
                && this.currentSession == session
                && (session.offerId == null || this.isCurrentConnectionTask(session.offerId));
    }

    private boolean isPeerConnectionConnected() {
        WebrtcSession session = this.currentSession;
        Peer peer = session == null ? null : session.acquirePeer();
        if (peer == null) {
            return false;
        }

        try {
            return peer.isConnected();
        } finally {
            session.releasePeer();
        }
    }

    /**
     * Case-insensitive match on a device type containing sim; an empty type gives false.
     */
    private boolean isSimDevice() {
        return !TextUtils.isEmpty(getDevice_type())
                && getDevice_type().toLowerCase().contains("sim");
    }

    private PeerListener listenerFor(WebrtcSession session) {
        return new Webrtc2CameraPeerListener(this, session);
    }

    /**
     * Same id filter as disconnectWithRemovePeer, but this stops the inherited threads and closes
     * the session without reporting a connection state.
     */
    private void onWebrtcIceClosed(String uid) {
        WebrtcSession session = this.currentSession;
        if (session == null || uid == null || !uid.equals(session.sessionId)) {
            return;
        }
        postForSession(session, () -> {
            this.quitThread(true);
            this.sessionRtcClose();
        }, 0);
    }

    /**
     * The check runs when the task fires, under the same lock as sessionRtcClose, so a task posted
     * for a session that was closed or replaced in the meantime is skipped.
     */
    final void postForSession(WebrtcSession session, Runnable task, long delayMillis) {
        this.sessionCallbacks.postDelayed(() -> {
            synchronized (Webrtc2Camera.this) {
                if (isCurrentSession(session)) {
                    task.run();
                }
            }
        }, delayMillis);
    }

    /**
     * currentSession is nulled first, so any callback still in flight fails isCurrentSession; all
     * three handlers are emptied so no timeout or delayed state report fires for the old session,
     * and the session itself is closed last.
     */
    final synchronized void sessionRtcClose() {
        WebrtcSession session = this.currentSession;
        this.currentSession = null;
        this.webrtcID = null;
        this.offerId = null;
        this.sessionID = -1;
        this.hasConnected = false;
        this.isConnectAction = false;
        this.uiHandlerForTimeoutNotify.removeCallbacksAndMessages(null);
        this.sessionCallbacks.removeCallbacksAndMessages(null);
        this.handler.removeCallbacksAndMessages(null);
        if (session != null) {
            session.close();
        }
    }

    private void startConnectForTask(Long offerId) {
        WebrtcSession session;
        synchronized (this) {
            // With an offer id that is no longer the current connection task, the attempt is
            // skipped before anything is closed.
            if (offerId != null && !this.isCurrentConnectionTask(offerId)) {
                return;
            }

            // Any previous session is closed before the new one is stored.
            this.sessionRtcClose();

            session = new WebrtcSession(StringUtils.getRandomStr(12), offerId, WebrtcSession.closeExecutor);
            this.currentSession = session;
            this.webrtcID = session.sessionId;
            this.webrtcBuffer = session.buffer;
            this.isConnectAction = true;
            this.startMS = System.currentTimeMillis();
        }

        // Runs outside the lock so that peer callbacks and posted tasks, which need the lock, can
        // proceed while this thread waits below.
        this.initPeerConnection(session);
        TGLog.i(this.getTag(), this.uid + " startConnect>> " + this.connectionState);

        // Blocks up to 18 s for the first status: RTC_SUCCESSFUL when receivedMessage sees the
        // answer, or -1 on timeout or when peer creation failed.
        int status = session.buffer.getRtcStatus(18000);
        TGLog.i(TAG, "[startConnect] got first status = " + status);

        // The session may have been closed or replaced during the wait; this attempt then ends
        // without reporting anything.
        if (!isCurrentSession(session)) {
            return;
        }

        // After the answer, a second wait of up to 6 s yields the result; any other first status
        // is used as the result directly, so a first value of 2 also counts as connected.
        if (status == RTC_SUCCESSFUL) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, this.uid, "webrtc_connect_step", "已经收到设备的\"answer\"消息，等待底层建立连接");
            TGLog.i(TAG, "[startConnect] waiting for next status ...");
            status = session.buffer.getRtcStatus(6000);
            TGLog.i(TAG, "[startConnect] got second status = " + status);
            TGLog.i(this.getTag(), this.uid + " startConnect>> waiting  create offer " + this.connectionState);
        } else {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, this.uid, "webrtc_connect_step", "未收到设备的\"answer\"消息，设备可能不在线、或者发生其他异常！");
        }

        synchronized (this) {
            if (!isCurrentSession(session)) {
                return;
            }

            Peer peer = session.getPeer();
            // 上报连接成功或者失败两种情况
            HashMap<String, String> items = new HashMap();
            items.put("offer_id", this.offerId);
            items.put("p2pType", "webrtc2");
            items.put("connect_type", "webrtc2");
            if (peer != null) {
                this.mode = peer.getLocal().getCandidateType() + " - " + peer.getRemote().getCandidateType();
                this.myWanIP = peer.getLocal().getConnectionAddress();
                this.remoteIp = peer.getRemote().getConnectionAddress();
            }

            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, this.uid, "framework-connect-session-id", WebrtcStatusMapping.readable(this.offerId, status));
            Statistics.INSTANCE
                    .create("client_device_connect", "设备连接细节")
                    .deviceId(this.uid)
                    .ext("WEBRTC2 连接返回的结果：" + WebrtcStatusMapping.readable(this.offerId, status))
                    .enqueue();

            // Only status 2 counts as connected; sessionID 1 marks the session open, and clearing
            // isConnectAction stops a later socket reconnect from restarting connect.
            if (status == 2) {
                this.sessionID = 1;
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, this.uid, "core-connect-success", this.mode + ", Webrtcv2");
                this.uploadP2pConnected(items);
                this.connectedWithSendPwd();
                this.isConnectAction = false;
                this.hasConnected = true;

            } else {
                // On failure the peer's detail is attached and state 8 is reported, then -100,
                // then 13 after 3 s; each step is guarded again by isCurrentSession, so once the
                // session is no longer current the remaining notifications are skipped.
                this.sessionID = -1;
                if (peer != null) {
                    items.put("connect_detail", peer.getPeerConnectionDetail());
                }
                this.uploadP2pFailed("p2p_connect", items);
                TGLog.i(this.getTag(), this.uid + " CONNECTION_STATE_CONNECT_FAILED>>");
                this.connectionState = 8;
                this.receiveUpdateConnectStates(this.connectionState);
                RenderLatencyMonitorManager.reportAndClear(this.uid);

                if (!isCurrentSession(session)) {
                    return;
                }
                this.receiveUpdateConnectStates(-100);

                if (!isCurrentSession(session)) {
                    return;
                }
                postForSession(session, () -> {
                    TGLog.i(TAG, "[startConnect] notify delayed CONNECTION_STATE_SESSION_CLOSED_TIMEOUT");
                    receiveUpdateConnectStates(13);
                }, 3000);
            }
        }
    }

    private void uploadLog(String inType, String from, String to) {
        // Logs one signaling step with its type, endpoints, current time and webrtcID.
        BizLogWrapper.uploadLogN("p2p_connect", String.format("type:%s,to:%s,time:%s from:%s,id:%s", new Object[]{inType, to, DateUtil.getCurrentTime(), from, this.webrtcID}));
    }

    @Override
    public void OnRevAVFrame(int chIndex, byte[] data) {
        // Writes into whichever buffer webrtcBuffer points to at the time of the call.
        webrtcBuffer.revAVFrame(chIndex, data);
    }

    @Deprecated
    public Peer getCurrentPeer() {
        return getPeer();
    }

    public Peer createPeer(WebrtcSession session) {
        // Builds a Peer bound to this session's listener and buffer callback, then attaches a new
        // PeerConnection.
        Peer peer = new Peer(session.sessionId, this.listenerFor(session), new Webrtc2CameraBufferCallback(session));
        try {
            peer.setPeerConnection(this.peerConnection(peer));
            return peer;
        } catch (RuntimeException exception) {
            WebrtcSession failed = new WebrtcSession(session.sessionId, null, WebrtcSession.closeExecutor);
            synchronized (failed) {
                if (!failed.closed && failed.peer == null) {
                    failed.peer = peer;
                } else {
                    failed.discardPeer(peer);
                }
            }
            failed.close();
            throw exception;
        }
    }

    @Override
    public synchronized void disconnectInternal() {
        // Sets state 3, stops the inherited threads, then closes the session.
        connectionState = 3;
        this.quitThread(true);
        this.sessionRtcClose();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void initPeerConnection(WebrtcSession session) {
        if (!isCurrentSession(session)) {
            return;
        }

        boolean adopted;
        try {
            Peer peer = this.createPeer(session);
            // only the first peer of a still open session is kept
            synchronized (session) {
                if (!session.closed && session.peer == null) {
                    session.peer = peer;
                    adopted = true;
                } else {
                    session.discardPeer(peer);
                    adopted = false;
                }
            }
        } catch (RuntimeException exception) {
            // Pushing -1 ends the 18 s wait in startConnectForTask early, so it takes the failure
            // path.
            TGLog.e(TAG, "[peer-create-failed] " + exception);
            session.buffer.updateStatus(-1);
            return;
        }
        // init is dispatched only for the adopted peer, which starts the command sequence for that
        // session.
        if (adopted) {
            this.handleOnMessage(session, "init", null);
        }
    }

    @Override
    public void onCall(String peerId) {
    }

    @Override
    public void onThrowable(Throwable e) {
    }

    @Override
    public void onInitializingCall(Peer peer) {
        WebrtcSession session = this.currentSession;
        // Calls for a peer that is not the current session's are ignored; startCallV2 runs outside
        // the lock, and its offer id is kept only if the session is still current when it returns.
        if (session == null || session.getPeer() != peer) {
            return;
        }

        String offerId = peer.startCallV2(this.webrtcv2Token, this.appId, this.uid, 0, 0);
        synchronized (this) {
            if (isCurrentSession(session)) {
                this.offerId = offerId;
                TGLog.i(TAG, "onInitializingCall " + this.offerId);
            }
        }
    }

    @Override
    public void onRemovePeer(String pUid) {
        this.disconnectWithRemovePeer(pUid);
    }


    @Override
    public void onRevCmdData(byte[] data) {
        webrtcBuffer.revCmdData(data);
    }

    public PeerConnection peerConnection(PeerConnection.Observer observer) {
        // 建立P2P
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // IPv6 is turned off both in general and on Wi-Fi; a null connection from the factory
        // becomes an IllegalStateException, which initPeerConnection turns into a -1 status.
        rtcConfig.maxIPv6Networks = 0;
        rtcConfig.disableIPv6OnWifi = true;
        PeerConnection connection = factory.createPeerConnection(rtcConfig, observer);
        if (connection == null) {
            throw new IllegalStateException("createPeerConnection failed");
        }
        return connection;
    }

    @Override
    public byte[] readP2PData(byte byChIndex, int bySec) {
        byte[] data;
        // Channel 0 reads commands with a 2 s timeout and other channels read frames with 1 s; a
        // channel that has no queue yet returns null at once.
        if (byChIndex == 0) {
            data = webrtcBuffer.readCmd(2000);
        } else {
            data = webrtcBuffer.readFrameData(byChIndex, 1000);
        }
        // Received data resets the inherited session timeout, while null lets it check for expiry.
        if (data != null) {
            this.sessionTimeOutFixed();
        } else {
            this.checkP2pSessionTimeOut();
        }
        return data;
    }

    @Override
    public void receivedEvent(String event) {
        TGLog.i(getTag(), this.uid + " Websocket receivedEvent " + event);
        switch (event) {
            case "connect":
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, this.uid, "webrtc_connect_step", "长连接状态回调：已连接");
                isSocketConnected = true;

                TGLog.i(TAG, "receivedEvent hasConnected " + hasConnected);
                TGLog.i(TAG, "receivedEvent isPeerConnectionConnected " + isPeerConnectionConnected());
                TGLog.i(TAG, "receivedEvent connectionState  " + connectionState);
                // On socket connect, a connect still in progress with no connected peer is
                // restarted from state 3.
                if (isConnectAction && !this.isPeerConnectionConnected()) {
                    connectionState = 3;
                    connect();
                }
                break;
            case "disconnect":
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, this.uid, "webrtc_connect_step", "长连接状态回调：断开了！");
                isSocketConnected = false;
                TGLog.i(TAG, "receivedEvent hasConnected " + hasConnected);
                // On socket disconnect only an established connection is closed; during a connect
                // attempt the waits in startConnectForTask keep running.
                if (this.hasConnected) {
                    TGLog.i(TAG, "receivedEvent disconnect ");
                    this.onWebrtcIceClosed(this.webrtcID);
                }
                break;
            default:
                // Any other event is treated as the socket being down.
                isSocketConnected = false;
                break;
        }
    }

    private boolean isSocketDisconnectedDelay() {
        return true;
    }

    @Override
    public void receivedMessage(JSONObject obj) throws JSONException {
        Log.i(TAG, obj.toString());
        // The outer object carries to, from and a message string that is itself JSON; a message
        // whose id differs from the current sessionId, or that has no type, is dropped.
        String sendId = obj.optString("to");
        String formId = obj.optString("from");
        String message = obj.optString("message");
        JSONObject messageObj = new JSONObject(message);
        String messageType = messageObj.optString("type");
        String taskId = messageObj.optString("id");
        WebrtcSession session = this.currentSession;

        if (TextUtils.isEmpty(messageType) || session == null || !TextUtils.equals(taskId, session.sessionId)
                || !isCurrentSession(session)) {
            return;
        }

        if (TextUtils.equals(messageType, "answer")) {
            String sdp = messageObj.optString("sdp");
            // The answer's sdp is Base64-decoded in place and status 17 is pushed, which ends the
            // first wait in startConnectForTask.
            messageObj.put("sdp", new String(Base64.decode(sdp, Base64.NO_WRAP)));
            session.buffer.updateStatus(CONNECTION_STATE_ANSWER);
            this.uploadLog(messageType, formId, sendId);
        } else if (TextUtils.equals(messageType, "candidate")) {
            String sdp = messageObj.optString("sdp");
            sdp = new String(Base64.decode(sdp, Base64.NO_WRAP));
            // For a candidate, the decoded sdp is itself a JSON object and replaces the whole
            // payload passed on to the command; other types pass through unchanged.
            messageObj = new JSONObject(sdp);
            this.uploadLog("device_" + messageType, formId, sendId);
        }
        TGLog.i(TAG, "playload》》： " + messageObj.toString());
        handleOnMessage(session, messageType, messageObj);
    }

    @Override
    public boolean requirePasswordAuthBeforeInstructions() {
        return true || !isSimDevice();
    }

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        TGLog.i(this.getTag(), this.getTag() + " uuid:%s [recvIOCtrlFromDeviceHandle] ", new Object[]{this.uid});
        byte[] data = this.webrtcBuffer.readCmd(2000);
        if (this.isRunningRecvIOCtrlThread && data != null) {
            if (data.length < 8) {
                return 0;
            }

            // Each command starts with an 8-byte little-endian header of type and length. It is
            // handled only when its total size is exactly len + 8, for example 20 bytes with len
            // 12 passes the 12 body bytes. Short, empty or mismatched packets are dropped, and
            // every path returns 0.
            int type = Packet.byteArrayToInt_Little(data, 0);
            int len = Packet.byteArrayToInt_Little(data, 4);
            if (len <= 0) {
                return 0;
            }

            if (data.length == (len + 8)) {
                byte[] buffer = new byte[len];
                System.arraycopy(data, 8, buffer, 0, len);
                this.recvIOCtrlFromDeviceContentHandle(type, buffer);
            }
        }

        return 0;
    }

    @Override
    public void sendAudioData(byte[] pcmbuf, int startPos, int len) {
        WebrtcSession session = this.currentSession;
        Peer peer = session == null ? null : session.acquirePeer();

        if (peer == null) {
            return;
        }

        try {
            // PCM is encoded to G.711a frames and sent while the peer is held; without a peer
            // nothing is sent.
            byte[] buffer = this.audioPacketG711aFrame(pcmbuf, startPos, len);

            session.buffer.sendAudio(peer, buffer);
        } finally {
            session.releasePeer();
        }
    }

    @Override
    public int sendIOCtrl(IOCtrlMsg ioCtrlMsg) {
        WebrtcSession session = this.currentSession;
        Peer peer = session == null ? null : session.acquirePeer();

        if (peer == null) {
            // Returns 0 without a peer, otherwise the result of the chunked send in
            // WebrtcBuffer.sendCmd.
            return 0;
        }

        try {
            byte[] ioCtrlPacket = this.sendIOCtrlPacket(ioCtrlMsg);
            return session.buffer.sendCmd(peer, ioCtrlPacket);
        } finally {
            session.releasePeer();
        }
    }

    @Override
    public byte[] sendIOCtrlPacket(IOCtrlMsg ioCtrlMsg) {
        byte[] ioCtrlPacket = super.sendIOCtrlPacket(ioCtrlMsg);
        if (ioCtrlPacket == null) {
            return null;
        }
        return ioCtrlPacket;
    }

    @Override
    public boolean sendVideoFrame(byte[] data) {
        WebrtcSession session = this.currentSession;
        Peer peer = session == null ? null : session.acquirePeer();

        if (peer == null) {
            return false;
        }

        try {
            // Returns true once the send is issued, whatever the buffer returns; false only when
            // there is no peer.
            session.buffer.sendAudio(peer, data);
            return true;
        } finally {
            session.releasePeer();
        }
    }

    @Override
    public void sessionClose() {
        this.sessionRtcClose();
    }

    @Override
    public void sessionForceClose() {
        this.sessionRtcClose();
    }

    @Override
    public void startConnect() {
        // Without an offer id, the task check in startConnectForTask and isCurrentSession is
        // skipped.
        startConnectForTask(null);
    }

    @Override
    public void startConnect(long offerId) {
        startConnectForTask(offerId);
    }

    @Override
    public void startSpeaking() {
        // Channel 5 is set before calling super.
        chIndexForSendAudio = 5;
        super.startSpeaking();
        TGLog.i(TAG, "Speaking start");
    }
}
