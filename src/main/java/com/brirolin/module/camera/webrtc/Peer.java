/*
 * Wraps one WebRTC peer connection and serves as both its SDP observer and its connection
 * observer. setPeerConnection stores the connection and opens data channels 0 to 6, which are kept
 * in channels. sendCmd writes to channel 0 and sendAudio writes to channel 5. startCallV2 creates
 * an offer, and onCreateSuccess sets it as the local description and passes the SDP to the
 * listener as JSON; local ICE candidates follow the same route. State callbacks are appended to
 * peerConnectionDetail, which is cleared each time a new description is created. startCallV2
 * dereferences peerConnection, so setPeerConnection with a non-null connection must come first.
 */
package com.brirolin.module.camera.webrtc;

import android.util.SparseArray;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.module.camera.webrtc.utils.IceCandidateParser;
import com.tg.appcommon.android.TGLog;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class Peer implements SdpObserver, PeerConnection.Observer {
    public final String id;
    /**
     * Keyed by data channel index (0 to 6); entries are added by createDataChannel and removed by
     * dataChannelClose, which holds lock while reading and removing.
     */
    public final SparseArray<DataChannel> channels = new SparseArray<>();
    /**
     * Both parsers are filled only in onSelectedCandidatePairChanged, from the selected local and
     * remote candidates.
     */
    public final IceCandidateParser local = new IceCandidateParser();
    public final IceCandidateParser remote = new IceCandidateParser();
    public final PeerListener listener;
    public PeerConnection peerConnection;
    /**
     * Accumulates recordEvent text for diagnostics until the next onCreateSuccess clears it.
     */
    public final StringBuilder peerConnectionDetail = new StringBuilder();
    public final Object lock = new Object();
    public final OnWebrtcBufferCallback bufferCallback;

    public Peer(String id, PeerListener listener, OnWebrtcBufferCallback bufferCallback) {
        this.id = id;
        this.listener = listener;
        this.bufferCallback = bufferCallback;
    }

    /**
     * The channel is built on the current peerConnection with an observer that points back to this
     * peer; put replaces any channel already stored under that index, and the old one is not
     * closed here.
     */
    public final void createDataChannel(int index) {
        TGDataChannel tgDataChannel = new TGDataChannel(index, peerConnection, new DataChannelObserver(this));
        DataChannel channel = tgDataChannel.Channel();
        channels.put(index, channel);
    }

    /**
     * Closes indices 0 through 6. An index with no stored channel is skipped.
     */
    public void closeChannel() {
        TGLog.i("WebrtcCamera_Peer", "closeChannel ");
        dataChannelClose(0);
        dataChannelClose(1);
        dataChannelClose(2);
        dataChannelClose(3);
        dataChannelClose(4);
        dataChannelClose(5);
        dataChannelClose(6);
    }

    /**
     * Unregisters the observer only in OPEN or CONNECTING, skips close when already CLOSED, then
     * disposes; the finally block removes the entry even after an exception, so a second call for
     * the same index returns early.
     */
    public void dataChannelClose(int channelId) {
        synchronized (lock) {
            DataChannel channel = channels.get(channelId);
            if (channel == null) return;
            try {
                DataChannel.State state = channel.state();
                if (state == DataChannel.State.OPEN || state == DataChannel.State.CONNECTING) {
                    channel.unregisterObserver();
                }
                if (state != DataChannel.State.CLOSED) {
                    channel.close();
                }
                channel.dispose();
            } catch (Exception e) {
                TGLog.e("WebrtcCamera_Peer", "Error closing dataChannel " + channelId + ", state: " + channel.state(), e);
            } finally {
                channels.remove(channelId);
            }
        }
    }

    public IceCandidateParser getLocal() {
        return local;
    }

    /**
     * Starts the v2 call on the served WebRTC stack by creating this peer's offer; the offer id
     * is this peer's session id. The v2 signalling with token, app id and uid belongs to the
     * device maker's native stack, which is not served, so those are only logged.
     */
    public String startCallV2(String token, String appId, String uid, int reserved1, int reserved2) {
        TGLog.i("WebrtcCamera_Peer", "startCallV2 appId=" + appId + ", uid=" + uid);
        peerConnection.createOffer(this, Environment.mediaConstraints);
        return id;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public String getPeerConnectionDetail() {
        return peerConnectionDetail.toString();
    }

    public IceCandidateParser getRemote() {
        return remote;
    }

    public boolean isConnected() {
        // Both fields are copied to locals so the null check and the state calls see the same
        // references; the peer counts as connected only when the connection is CONNECTED and
        // command channel 0 is OPEN.
        final DataChannel used = channels.get(0);
        final PeerConnection peerConnection = this.peerConnection;
        if (peerConnection == null || used == null) return false;
        boolean A = peerConnection.connectionState() == PeerConnection.PeerConnectionState.CONNECTED;
        boolean B = used.state() == DataChannel.State.OPEN;
        return A && B;
    }

    // onCreateSuccess 创建配置信息的时候触发回调、进行配置本地、生成SDP
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        try {
            // Clears the previous negotiation's events so the detail text covers only the
            // description just created.
            if (peerConnectionDetail.length() > 0) {
                peerConnectionDetail.delete(0, peerConnectionDetail.length());
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "webrtc_connect_step", "已设置本地SDP，" + sessionDescription.type);
            // The SDP is still sent to the listener even when no connection is set.
            if (peerConnection != null) {
                // 配置本地描述信息
                peerConnection.setLocalDescription(this, sessionDescription);
            }
            TGLog.i("WebrtcCamera_Peer", "onCreateSuccess setLocalDescription");
            JSONObject message = new JSONObject();
            // For an offer this yields {"type":"offer","sdp":...}, and "offer" is also passed as
            // the message kind.
            message.put("type", sessionDescription.type.canonicalForm());
            message.put("sdp", sessionDescription.description);
            listener.onMessage(id, sessionDescription.type.canonicalForm(), message);
        } catch (JSONException e) {
            listener.onThrowable(e);
        }
    }

    // onSetSuccess 描述信息配置成功回调
    @Override
    public void onSetSuccess() {
        TGLog.i("WebrtcCamera_Peer", "onSetSuccess");
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
        TGLog.i("WebrtcCamera_Peer", "onStandardizedIceConnectionChange " + newState.name());
        // Delegates to the interface's default implementation after logging.
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(newState);
    }

    // onConnectionChange RTC底层连接状态更新
    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "webrtc_connect_step", "RTC底层连接状态更新：" + newState);
        PeerConnection.Observer.super.onConnectionChange(newState);
        recordEvent("onConnectionChange", newState.name());
    }

    // onCreateFailure 生成sdp 错误
    @Override
    public void onCreateFailure(String error) {
        recordEvent("onCreateFailure", error);
    }

    // onSetFailure 配置描述信息失败
    @Override
    public void onSetFailure(String error) {
        recordEvent("onSetFailure", error);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        recordEvent("onSignalingChange", signalingState.toString());
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        TGLog.i("WebrtcCamera_Peer", "onIceConnectionChange " + iceConnectionState);
        recordEvent("onIceConnectionChange", iceConnectionState.toString());
        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "webrtc_connect_step", " ICE连接状态变更，" + iceConnectionState.name());
        // CONNECTED and CLOSED report the peer id; DISCONNECTED and FAILED both call
        // onIceDisconnected without it; NEW, CHECKING and COMPLETED are only logged.
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            listener.onIceConnected(id);
        } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
            listener.onIceDisconnected();
        } else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
            listener.onIceClosed(id);
        } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
            listener.onIceDisconnected();
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        recordEvent("onIceConnectionReceivingChange", String.valueOf(receiving));
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "webrtc_connect_step", " ICE 收集状态变更: " + iceGatheringState);
        recordEvent("onIceGatheringChange", iceGatheringState.toString());
    }

    // 收集ICE 候选者成功
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.DEBUG, "", "webrtc_connect_step", "[发现新的ICE候选者]: " + iceCandidate);
        try {
            // Candidates that the StringUtils checks flag as IPv6 or TCP are never signalled,
            // though the console event above still records them.
            if (StringUtils.isIPV6Format(iceCandidate.sdp) || StringUtils.isTCP(iceCandidate.sdp)) {
                return;
            }
            TGLog.i("WebrtcCamera_Peer", "onIceCandidate " + iceCandidate.toString());
            JSONObject obj = new JSONObject();
            // The keys sdpMLineIndex, sdpMid and candidate match the fields of a standard ICE
            // candidate, and the message kind is "candidate".
            obj.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            obj.put("sdpMid", iceCandidate.sdpMid);
            obj.put("candidate", iceCandidate.sdp);
            listener.onMessage(id, "candidate", obj);
        } catch (JSONException e) {
            listener.onThrowable(e);
        }
    }

    @Override
    public void onIceCandidateError(IceCandidateErrorEvent event) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "webrtc_connect_step", " ICE候选收集出现错误：" + event.address + "," + event.port + "," + event.url + "," + event.errorCode + "," + event.errorText);
        PeerConnection.Observer.super.onIceCandidateError(event);
        // port and errorCode are ints, which is why %d is used for them.
        recordEvent("onIceCandidateError", String.format(" address:%s, port:%d, url:%s, errorCode:%d, errorText:%s", event.address, event.port, event.url, event.errorCode, event.errorText));
    }

    // ICE 候选者被移除
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        TGLog.i("WebrtcCamera_Peer", "onIceCandidatesRemoved " + iceCandidates.toString());
    }

    @Override
    public void onRenegotiationNeeded() {
        recordEvent("onRenegotiationNeeded", "");
    }

    // 发现最佳ICE 候选者回调
    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        TGLog.i("WebrtcCamera_Peer", "onSelectedCandidatePairChanged ");
        // Each parser receives the candidate's toString form, not the raw SDP line.
        local.parser(event.local.toString());
        remote.parser(event.remote.toString());
    }

    /**
     * Returns 0 when sent; -3 when channel 5 is not OPEN, send returns false, or send throws
     * IllegalStateException; -1 when no channel is stored at index 5, for example before
     * setPeerConnection or after closeChannel. The data is sent as a binary buffer wrapping the
     * caller's array.
     */
    public int sendAudio(byte[] data) {
        DataChannel audio = channels.get(5);
        if (audio != null) {
            if (audio.state() == DataChannel.State.OPEN) {
                boolean sent = false;
                ByteBuffer buffer = ByteBuffer.wrap(data);
                try {
                    sent = audio.send(new DataChannel.Buffer(buffer, true));
                } catch (IllegalStateException e) {
                    TGLog.e("WebrtcCamera_Peer", "Send failed: " + e.getMessage());
                }
                return sent ? 0 : -3;
            }
            return -3;
        }
        return -1;
    }

    /**
     * Uses the same return codes as sendAudio but for command channel 0.
     */
    public int sendCmd(byte[] data) {
        DataChannel cmd = channels.get(0);
        if (cmd != null) {
            if (cmd.state() == DataChannel.State.OPEN) {
                boolean sent = false;
                ByteBuffer buffer = ByteBuffer.wrap(data);
                try {
                    sent = cmd.send(new DataChannel.Buffer(buffer, true));
                } catch (IllegalStateException e) {
                    TGLog.e("WebrtcCamera_Peer", "Send failed: " + e.getMessage());
                }
                return sent ? 0 : -3;
            }
            return -3;
        }
        return -1;
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        // Channels opened by the remote side are only recorded and are never added to channels.
        recordEvent("onDataChannel", dataChannel.toString());
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Remote stream added
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        // Remote stream removed
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
    }

    /**
     * Passing null clears the reference and creates no channels, and any channels already stored
     * stay in place.
     */
    public void setPeerConnection(PeerConnection peerConnection) {
        TGLog.i("WebrtcCamera_Peer", "setPeerConnection ");
        this.peerConnection = peerConnection;
        if (peerConnection == null) {
            TGLog.i("WebrtcCamera_Peer", "setPeerConnection peerConnection is null");
            return;
        }
        createDataChannel(0);
        createDataChannel(1);
        createDataChannel(2);
        createDataChannel(3);
        createDataChannel(4);
        createDataChannel(5);
        createDataChannel(6);
    }

    public final void recordEvent(String event, String value) {
        // For example, recordEvent("onSignalingChange", "STABLE") appends " onSignalingChange:
        // STABLE " and logs that same text.
        String data = String.format(" %s: %s ", event, value);
        peerConnectionDetail.append(data);
        TGLog.i("WebrtcCamera_Peer", data);
    }

}
