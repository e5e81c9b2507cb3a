package com.brirolin.feature.media.source.api;

import com.tg.data.http.entity.AVFrames;

/**
 * Frames produced by a media source.
 */
public interface MediaSourceDataListener {
    void onReceiveVideoFrames(AVFrames videoFrames);

    void onReceiveAudioFrames(AVFrames audioFrames);
}
