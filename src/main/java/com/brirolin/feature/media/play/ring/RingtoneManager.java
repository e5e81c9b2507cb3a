/*
 * Loops a raw sound resource through the music stream at maximum volume, then puts the user's
 * earlier volume back. startPlay saves the current stream volume only when no player exists. It
 * then releases any old player through stopPlay(false), raises the stream to its maximum and
 * starts a new looping MediaPlayer. stopPlay() restores the saved volume and releases the player.
 * userVolume and mediaPlayer are the state the two calls share.
 */
package com.brirolin.feature.media.play.ring;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

/**
 * 响铃管理器
 * <p/>
 * 使用方法：
 * <p>
 * util = RingtoneManager.create(resId);
 * <p>
 * util.startPlay();
 * <p>
 * util.stopPlay();
 */
@Deprecated
public class RingtoneManager {
    public static final String TAG = "RingtoneManager";

    public static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    public final int resId;

    public MediaPlayer mediaPlayer;

    /**
     * -1 means no volume has been saved yet, so stopPlay(true) skips the restore; only startPlay
     * sets it.
     */
    public int userVolume = -1;

    public static RingtoneManager create(int resId) {
        return new RingtoneManager(resId);
    }

    public RingtoneManager(int resId) {
        this.resId = resId;
    }

    public void startPlay() {
        AudioManager am = (AudioManager) GlobalApplicationContext.application().getSystemService(Context.AUDIO_SERVICE);
        // The user's volume is read before anything changes so stopPlay(true) can put it back.
        // A player that was never stopped means the stream is already raised, so the saved volume
        // is kept.
        if (mediaPlayer == null) {
            userVolume = am.getStreamVolume(STREAM_TYPE);
        }

        // Passing false releases an old player without restoring the volume, since the stream is
        // about to be raised again anyway.
        stopPlay(false);

        int maxVolume = am.getStreamMaxVolume(STREAM_TYPE);
        // Flags 0 changes the volume without showing the system volume UI or playing a feedback
        // sound.
        am.setStreamVolume(STREAM_TYPE, maxVolume, 0);

        TGLog.i(TAG, "[startPlay] userVolume = " + userVolume);
        TGLog.i(TAG, "[startPlay] maxVolume = " + maxVolume);

        // MediaPlayer.create returns an already prepared player, so start can follow directly;
        // each startPlay call builds a fresh player.
        mediaPlayer = MediaPlayer.create(GlobalApplicationContext.application(), resId);
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(STREAM_TYPE);

        mediaPlayer.start();
    }

    public void stopPlay() {
        stopPlay(true);
    }

    public void stopPlay(boolean reset) {
        TGLog.i(TAG, "[stopPlay] ");

        // userVolume is not cleared after the restore, so a later stopPlay() writes the same saved
        // value again.
        if (reset && userVolume >= 0) {
            AudioManager am = (AudioManager) GlobalApplicationContext.application().getSystemService(Context.AUDIO_SERVICE);

            am.setStreamVolume(STREAM_TYPE, userVolume, 0);

            TGLog.i(TAG, "[stopPlay] reset volume to " + userVolume);
        }

        final MediaPlayer p = mediaPlayer;
        if (p != null) {
            if (p.isPlaying()) {
                p.stop();
            }
            p.release();
            // Clearing the field lets the next startPlay treat the stream as not yet raised and
            // read the user's volume afresh.
            mediaPlayer = null;
        }
    }
}
