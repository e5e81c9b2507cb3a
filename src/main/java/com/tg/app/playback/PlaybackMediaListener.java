package com.tg.app.playback;

import com.tg.data.http.entity.AVFrames;

/**
 * What a playback source (SD card or cloud) reports to its screen.
 */
public interface PlaybackMediaListener {
    void onPlaybackAudioData(AVFrames avFrames);

    void onPlaybackVideoData(AVFrames avFrames);

    /** The record list answered; isByManual tells a list asked for by the user (or the end of a list). */
    void onPlaybackRecordListResp(boolean isSuccess, boolean isByManual);

    /** SD card playback reached the next time part, starting at the given time. */
    void onPlaybackSDNextTimePart(long startTimeStamp);

    /** The data at a seek time could not be used. */
    void onPlaybackSeekDataInvalid(long startTimeStamp);

    /** Cloud files listed explicitly decoded to nothing. */
    void onPlaybackExplicitFilesDecodeEmpty(long startTimeStamp);

    /** Fetching from cloud storage failed, errorNo times so far. */
    void onPlaybackOssFailed(long startTimeStamp, int errorNo);
}
