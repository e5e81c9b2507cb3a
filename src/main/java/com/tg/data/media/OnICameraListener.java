package com.tg.data.media;

/**
 * Receives a camera's command replies and connection state changes.
 */
public interface OnICameraListener {

    void receiveIOCtrlData(int type, byte[] data);

    void receiveUpdateConnectStates(int state);
}
