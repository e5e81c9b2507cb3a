/*
 * Puts the platform MediaPlayer behind the BasePlayer interface and turns its callbacks into calls
 * on the inherited playerEventListener. createPlayer must run first, because the other methods use
 * the mediaPlayer field it fills, and release sets that field back to null. Most control calls
 * catch failures and report them as onError instead of throwing. Once prepared, playback starts on
 * its own. Info code 3 from the player is passed on only while a prepare is pending, and
 * onPrepared sends one itself when the media has no video track.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import java.util.Map;

public class AndroidVideoPlayer extends BasePlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Holds the application context, so keeping it does not pin an Activity.
     */
    protected Context appContext;
    protected MediaPlayer mediaPlayer;

    /**
     * Set by prepareAsync and cleared the first time info code 3 is forwarded, so later repeats of
     * that code are dropped until the next prepare.
     */
    public boolean isPreparing;
    /**
     * The last percent reported to onBufferingUpdate, returned as is by getBufferedPercentage.
     */
    public int bufferPercent;

    public AndroidVideoPlayer(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void setDataSource(String path, Map headers) {
        try {
            this.mediaPlayer.setDataSource(this.appContext, Uri.parse(path), headers);
        } catch (Exception e) {
            // A failed data source, for example a missing file, is reported through onError
            // instead of being thrown.
            super.playerEventListener.onError();
        }
    }

    @Override
    public void setAssetDataSource(AssetFileDescriptor afd) {
        try {
            this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (Exception e) {
            super.playerEventListener.onError();
        }
    }

    @Override
    public void createPlayer() {
        this.mediaPlayer = new MediaPlayer();
        initPlayer();
        this.mediaPlayer.setAudioStreamType(3);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        try {
            this.mediaPlayer.pause();
        } catch (IllegalStateException e) {
            super.playerEventListener.onError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            this.isPreparing = true;
            this.mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            super.playerEventListener.onError();
        }
    }

    @Override
    public void release() {
        // Listeners are detached first so that no callback reaches playerEventListener during stop
        // or after release.
        this.mediaPlayer.setOnErrorListener(null);
        this.mediaPlayer.setOnCompletionListener(null);
        this.mediaPlayer.setOnInfoListener(null);
        this.mediaPlayer.setOnBufferingUpdateListener(null);
        this.mediaPlayer.setOnPreparedListener(null);
        this.mediaPlayer.setOnVideoSizeChangedListener(null);
        stop();
        // The old player is captured and the field cleared before the release runs on a separate
        // thread, so the caller does not wait for it. Any later call needs createPlayer again.
        final MediaPlayer surrentPlayer = this.mediaPlayer;
        this.mediaPlayer = null;
        new Thread() {
            @Override
            public void run() {
                try {
                    surrentPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void reset() {
        // Stops first, then reset returns the player to idle. Surface and display are cleared and
        // the volume is set back to full, ready for a new setDataSource.
        stop();
        this.mediaPlayer.reset();
        this.mediaPlayer.setSurface(null);
        this.mediaPlayer.setDisplay(null);
        this.mediaPlayer.setVolume(1.0f, 1.0f);
    }

    @Override
    public void start() {
        try {
            this.mediaPlayer.start();
        } catch (IllegalStateException e) {
            super.playerEventListener.onError();
        }
    }

    @Override
    public void stop() {
        try {
            // Stops only a playing player and leaves a paused or prepared one as it is.
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            super.playerEventListener.onError();
        }
    }

    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        this.bufferPercent = percent;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        super.playerEventListener.onCompletion();
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        super.playerEventListener.onError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Code 3 is forwarded at most once per prepare, and every other code passes straight
        // through. Returning true marks each info event as handled.
        if (what == 3) {
            if (this.isPreparing) {
                super.playerEventListener.onInfo(what, extra);
                this.isPreparing = false;
            }
        } else {
            super.playerEventListener.onInfo(what, extra);
        }
        return true;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        super.playerEventListener.onPrepared();
        // Playback begins right after prepare, with no separate start call from the caller.
        start();
        // When no video track is found, code 3 with extra 0 is sent here, so listeners still get
        // it for audio-only media.
        if (!hasVideoTrack()) {
            super.playerEventListener.onInfo(3, 0);
        }
    }

    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Ignores the callback's width and height and reads the player's own values. A size with a
        // zero side is not reported.
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0) {
            super.playerEventListener.onVideoSizeChanged(videoWidth, videoHeight);
        }
    }

    public final boolean hasVideoTrack() {
        // Any failure while reading the tracks, such as calling this in the wrong player state,
        // counts as having no video track.
        try {
            // 轨道类型 1 为视频
            for (MediaPlayer.TrackInfo trackInfo : this.mediaPlayer.getTrackInfo()) {
                if (trackInfo.getTrackType() == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void seekTo(long time) {
        try {
            // API 26 and later use SEEK_CLOSEST. Older versions take an int of milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
            } else {
                this.mediaPlayer.seekTo((int) time);
            }
        } catch (IllegalStateException e) {
            super.playerEventListener.onError();
        }
    }

    @Override
    public long getCurrentPosition() {
        // MediaPlayer gives position and duration as int milliseconds, which are widened to long
        // here.
        return (long) this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return (long) this.mediaPlayer.getDuration();
    }

    @Override
    public long getNetworkSpeed() {
        // This player does not measure network speed, so the value is always 0.
        return 0;
    }

    @Override
    public float getSpeed() {
        float speed;
        try {
            // Both a failure reading the params and a reported speed of 0 give 1.0.
            speed = this.mediaPlayer.getPlaybackParams().getSpeed();
        } catch (Exception e) {
            return 1.0f;
        }
        return speed == 0.0f ? 1.0f : speed;
    }

    @Override
    public int getBufferedPercentage() {
        return this.bufferPercent;
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            this.mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            super.playerEventListener.onError();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooping(boolean isLooping) {
        this.mediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setSpeed(float speed) {
        try {
            // Changes only the speed and keeps the other playback params. Failures go to onError.
            this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            super.playerEventListener.onError();
        }
    }

    /**
     * A hook that createPlayer calls after the MediaPlayer exists and before the listeners are
     * set. It is empty here so subclasses can override it.
     */
    public void initPlayer() {
    }
}
