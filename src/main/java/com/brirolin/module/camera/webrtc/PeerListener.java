package com.brirolin.module.camera.webrtc;

import org.json.JSONObject;

/**
 * Events of one peer: signalling to send (offer, candidate), errors and connection changes.
 */
public interface PeerListener {
    void onMessage(String peerId, String type, JSONObject message);

    void onThrowable(Throwable e);

    /** The command data channel is open. */
    void onCmdConnected();

    void onIceConnected(String peerId);

    void onIceClosed(String peerId);

    void onIceDisconnected();
}
