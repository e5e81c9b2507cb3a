package com.tg.data.media;

/**
 * The shared clock of one player's audio and video. Video sets its sync time from its own frames;
 * once audio plays, the audio time sets the pace and video is held to it. The times are frame
 * timestamps; 0 means none yet.
 */
public class AvSyncController {
    private volatile long videoSyncTimeUs;
    private volatile long audioSyncTimeUs;
    private volatile boolean hasAudioSync;

    public void setVideoSyncTimeUs(long videoSyncTimeUs) {
        this.videoSyncTimeUs = videoSyncTimeUs;
    }

    public void setAudioSyncTimeUs(long audioSyncTimeUs) {
        this.audioSyncTimeUs = audioSyncTimeUs;
    }

    public void setHasAudioSync(boolean hasAudioSync) {
        this.hasAudioSync = hasAudioSync;
    }

    public boolean hasAudioSync() {
        return hasAudioSync;
    }

    public long getAudioSyncTimeUs() {
        return audioSyncTimeUs;
    }

    /** The time video is held to: the audio time while audio keeps the pace, else video's own. */
    public long getVideoSyncTimeUs() {
        long audio = audioSyncTimeUs;
        return hasAudioSync && audio > 0 ? audio : videoSyncTimeUs;
    }
}
