package com.tg.data.media;

/**
 * Follows a screen recording: started, its length so far, and whether it ended saved.
 */
public interface OnScreencapListener {

    void recordStart(boolean isRecordStart);

    void recordingUpdate(long time);

    void recordEnd(boolean success);
}
