package com.ja.adx.qiming.internal;

/**
 * 视频播放控制。
 */
public interface PlayerControl {
    void start();

    void pause();

    void replay();

    boolean isPlaying();

    boolean isMute();

    void setMute(boolean mute);

    long getCurrentPosition();

    long getDuration();

    float getSpeed();
}
