package com.brirolin.module.camera.webrtc.command;

import com.brirolin.module.camera.webrtc.Peer;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * The signalling steps by message type: "init" starts the call (offer), "answer" applies the
 * device's SDP, "candidate" adds its ICE candidate, "remove" ends the peer.
 */
public class Commands {
    private final Map<String, Command> commands = new HashMap<>();

    public Commands() {
        commands.put("init", (peer, payload, client) -> client.onInitializingCall(peer));
        commands.put("answer", (peer, payload, client) -> {
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.ANSWER, payload.getString("sdp"));
            peer.getPeerConnection().setRemoteDescription(peer, sdp);
        });
        commands.put("candidate", (peer, payload, client) -> {
            IceCandidate candidate = new IceCandidate(
                    payload.optString("sdpMid"),
                    payload.optInt("sdpMLineIndex"),
                    payload.getString("candidate"));
            peer.getPeerConnection().addIceCandidate(candidate);
        });
        commands.put("remove", (peer, payload, client) -> client.onRemovePeer(peer.id));
    }

    public Command get(String type) {
        return commands.get(type);
    }
}
