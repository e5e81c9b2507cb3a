package com.brirolin.module.camera.webrtc;

/**
 * The camera side of the signalling commands.
 */
public interface ClientListener {
    /** A new peer is ready: create the offer. */
    void onInitializingCall(Peer peer);

    /** The device ended the peer of this session. */
    void onRemovePeer(String sessionId);

    void onThrowable(Throwable e);

    void onCall(String peerId);
}
