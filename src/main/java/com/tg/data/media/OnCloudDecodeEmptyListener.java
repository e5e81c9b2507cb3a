package com.tg.data.media;

/**
 * Told when a cloud decode has no data left to play.
 */
public interface OnCloudDecodeEmptyListener {

    void onCloudDecodeEmpty();
}
