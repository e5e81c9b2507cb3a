/*
 * Feeds media frames and command bytes received by a peer into the session's WebrtcBuffer,
 * forwarding each only while the session's volatile closed flag is still false.
 */
package com.brirolin.module.camera.webrtc;

public final class Webrtc2CameraBufferCallback implements OnWebrtcBufferCallback {
    public final WebrtcSession session;

    public Webrtc2CameraBufferCallback(WebrtcSession session) {
        this.session = session;
    }

    @Override
    public void OnRevAVFrame(int streamType, byte[] data) {
        if (!session.closed) {
            session.buffer.revAVFrame(streamType, data);
        }
    }

    @Override
    public void onRevCmdData(byte[] data) {
        if (!session.closed) {
            session.buffer.revCmdData(data);
        }
    }
}
