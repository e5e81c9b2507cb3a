package com.brirolin.module.camera.webrtc;

/**
 * Data arriving on a peer's data channels: command data (channel 0) and media frames.
 */
public interface OnWebrtcBufferCallback {
    void OnRevAVFrame(int channel, byte[] data);

    void onRevCmdData(byte[] data);
}
