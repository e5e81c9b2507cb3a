package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * Receives what a cloud recording decodes to, file by file.
 */
public interface OnCloudDecodeListener {

    void onCloudDecodeFileStart();

    void onCloudDecodeFileError();

    void onCloudDecodeVideoData(AVFrames avFrames);

    void onCloudDecodeAudioData(AVFrames avFrames);

    /** The file being decoded is (or is not) a time-lapse file, sped up by timelapseFactor. */
    default void onCloudDecodeTimelapseInfoChanged(boolean isTimelapseFile, int timelapseFactor) {
    }
}
