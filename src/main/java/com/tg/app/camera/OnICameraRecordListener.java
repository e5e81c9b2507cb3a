package com.tg.app.camera;

/**
 * Receives recorded microphone data.
 */
public interface OnICameraRecordListener extends com.tg.data.media.OnICameraRecordListener {
    void onRecordData(byte[] data);

    void onRecordData(byte[] data, int size);
}
