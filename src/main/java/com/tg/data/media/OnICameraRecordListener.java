package com.tg.data.media;

/**
 * Receives the encoded audio the phone's microphone records for the talkback.
 */
public interface OnICameraRecordListener {

    void onRecordData(byte[] data);

    /** The first size bytes of data hold the recording. */
    default void onRecordData(byte[] data, int size) {
        onRecordData(data);
    }
}
