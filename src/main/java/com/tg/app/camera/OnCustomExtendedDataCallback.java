package com.tg.app.camera;

/**
 * Extended data from the device: command-borne, or frame-borne (the 16-byte frame header and its
 * payload).
 */
public interface OnCustomExtendedDataCallback {
    void onCommandExtendedData(int command, byte[] data);

    void onFrameExtendedData(byte[] frame, byte[] data);
}
