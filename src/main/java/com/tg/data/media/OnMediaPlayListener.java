/*
 * Callbacks for playback timestamps, the first timestamp, play-state changes and cloud playback
 * progress.
 */
package com.tg.data.media;

public interface OnMediaPlayListener {

    void onMediaPlayUpdated(long currentTimeStamp);

    void onMediaPlayFirstTimestamp(long firstTimeStamp);

    void onMediaPlayChanged(boolean isPlaying);

    void onMediaCloudPlayUpdated(long currentTimeStamp);

}
