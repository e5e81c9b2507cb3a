package com.tg.data.media;

/**
 * Told when the video's format (size or codec) changed.
 */
public interface OnMediaFormatChangedListener {

    void onMediaFormatChanged();
}
