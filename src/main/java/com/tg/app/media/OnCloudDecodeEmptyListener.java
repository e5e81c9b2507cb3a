package com.tg.app.media;

/**
 * The cloud file decoder has nothing left to decode.
 */
public interface OnCloudDecodeEmptyListener {
    void onCloudDecodeEmpty();
}
