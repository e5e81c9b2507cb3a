package com.brirolin.module.camera.webrtc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the long connection's events ("connect", "disconnect") and the signalling messages
 * addressed to one device.
 */
public interface RtcIProcessListener {
    void receivedEvent(String event);

    void receivedMessage(JSONObject message) throws JSONException;
}
