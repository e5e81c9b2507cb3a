package com.ja.adx.qiming.internal;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;

import java.util.Map;

/**
 * 播放器内核的抽象：播放控制与事件回调。
 */
public abstract class BasePlayer {

    /**
     * 播放器事件；onInfo 的 what 为 MediaPlayer 的 MEDIA_INFO_* 值。
     */
    public interface PlayerEventListener {
        void onError();

        void onCompletion();

        void onInfo(int what, int extra);

        void onPrepared();

        void onVideoSizeChanged(int width, int height);
    }

    public PlayerEventListener playerEventListener;

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    public abstract void createPlayer();

    public abstract void setDataSource(String path, Map headers);

    public abstract void setAssetDataSource(AssetFileDescriptor afd);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void prepareAsync();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract void setSurface(Surface surface);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setLooping(boolean isLooping);

    public abstract void setSpeed(float speed);

    public abstract float getSpeed();

    public abstract long getNetworkSpeed();
}
