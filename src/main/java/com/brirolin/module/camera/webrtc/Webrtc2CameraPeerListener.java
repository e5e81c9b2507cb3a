/*
 * Turns peer callbacks for one WebrtcSession into tasks posted to Webrtc2Camera through
 * postForSession. Incoming messages are only logged by protocol name. ICE closure tears the
 * session down with quitThread(true). A disconnect is handled after a 1000 ms delay, always
 * reports state 13, and tears down with quitThread(false) only if the session is still the
 * camera's current one.
 */
package com.brirolin.module.camera.webrtc;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.tg.appcommon.android.TGLog;

import org.json.JSONObject;

public final class Webrtc2CameraPeerListener implements PeerListener {
    public final Webrtc2Camera camera;
    public final WebrtcSession session;

    public Webrtc2CameraPeerListener(Webrtc2Camera camera, WebrtcSession session) {
        this.camera = camera;
        this.session = session;
    }

    @Override
    public void onMessage(String label, String protocol, JSONObject msg) {
        camera.postForSession(session, () -> TGLog.i("Webrtc2Camera",
                "[peer-message] " + protocol), 0L);
    }

    @Override
    public void onThrowable(Throwable e) {
        camera.postForSession(session, () -> handleThrowable(e), 0L);
    }

    @Override
    public void onCmdConnected() {
        camera.postForSession(session, () -> handleCmdConnected(session), 0L);
    }

    @Override
    public void onIceConnected(String peerId) {
        camera.postForSession(session, () -> logIceConnected(session), 0L);
    }

    @Override
    public void onIceClosed(String peerId) {
        camera.postForSession(session, this::closeSession, 0L);
    }

    @Override
    public void onIceDisconnected() {
        // The one-second delay goes to postForSession, while every other callback here posts with
        // 0.
        camera.postForSession(session, () -> handleIceDisconnected(session), 1000L);
    }

    public final void handleIceDisconnected(WebrtcSession session) {
        // State 13 is set and reported even for a stale session, and only the teardown below
        // depends on the session being current.
        camera.connectionState = 13;
        camera.receiveUpdateConnectStates(camera.connectionState);
        if (!camera.isCurrentSession(session)) {
            return;
        }
        camera.quitThread(false);
        camera.sessionRtcClose();
    }

    private void closeSession() {
        // This path passes true, while the disconnect path passes false to quitThread.
        camera.quitThread(true);
        camera.sessionRtcClose();
    }

    public final void handleCmdConnected(WebrtcSession session) {
        // The buffer is marked 2 before the state check, so this happens even when the password
        // step is skipped.
        session.buffer.updateStatus(2);
        // The password step follows only when the camera is in state 8 or 3.
        if (camera.connectionState != 8 && camera.connectionState != 3) {
            return;
        }
        camera.connectedWithSendPwd();
    }

    public final void logIceConnected(WebrtcSession session) {
        ConsoleEvents.Level level = ConsoleEvents.Level.INFO;
        ConsoleEvents.enqueue(level, camera.uid, "webrtc_connect_step",
                "[ICE连接已建立] offerId = " + session.sessionId);
        ConsoleEvents.enqueue(level, camera.uid, "core-connect-success", "WEBRTC");
    }

    public final void handleThrowable(Throwable t) {
        camera.onThrowable(t);
    }
}
