package com.tg.app.media;

/**
 * Frames and file events of the cloud file decoder (CloudDecodeThread).
 */
public interface OnCloudDecodeListener {
    void onCloudDecodeFileStart();

    void onCloudDecodeFileError();

    void onCloudDecodeVideoData(AVFrames avFrames);

    void onCloudDecodeAudioData(AVFrames avFrames);
}
