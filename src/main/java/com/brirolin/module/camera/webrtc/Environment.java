package com.brirolin.module.camera.webrtc;

import org.webrtc.MediaConstraints;

/**
 * WebRTC settings shared by the cameras: media travels on data channels, so the offer asks for
 * no audio or video tracks.
 */
public class Environment {
    public static final MediaConstraints mediaConstraints = new MediaConstraints();

    static {
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
    }
}
