/*
 * Plays short sounds from app assets, local files or URLs through one reusable MediaPlayer. Each
 * play call first resets the player, which also deletes the previous temp file, then sets a data
 * source and prepares asynchronously. onPrepared starts playback, and completion or error releases
 * the player and deletes the temp file. Local files are first converted by AudioDataUtil into
 * bytes written to a temporary WAV file in the cache directory, with the original path as the
 * fallback.
 */
package com.tg.appcommon.android;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.media.AudioDataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaPlayerHelper {
    public static final String TAG = "MediaPlayerHelper";
    public MediaPlayer mediaPlayer;
    public File preparedAudioFile;


    public void playAssetsSound(String soundName) {
        this.resetMediaPlayer();
        try {
            // openFd works only for assets stored uncompressed in the APK; otherwise it throws and
            // the exception is logged below.
            AssetFileDescriptor fs = TGApplicationBase.getApplication().getAssets().openFd(soundName);
            this.mediaPlayer.setDataSource(fs.getFileDescriptor(), fs.getStartOffset(), fs.getLength());
            // Asset sounds use the voice-call stream, whereas playSound uses the music stream.
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            this.playPreparedAsync();
        } catch (Exception e) {
            e.printStackTrace();
            TGLog.i(TAG, "playAssetsSound Exception =" + e.getMessage());
        }
    }

    public void playSound(String audioPlayUrl) {
        playSound(audioPlayUrl, null);
    }

    public void playSound(String audioPlayUrl,MediaPlayer.OnCompletionListener listener) {
        //本地文件
        if(!StringUtils.isUrl(audioPlayUrl)){
            File audioFile = new File(audioPlayUrl);
            // A missing, non-regular or empty local file returns before the reset below, so
            // whatever the player is doing continues unchanged.
            if (!audioFile.exists() || !audioFile.isFile() || audioFile.length() <= 0) {
                return;
            }
            TGLog.i(TAG, "playSound =" + audioFile.getAbsolutePath());
        }
        this.resetMediaPlayer();
        try {
            if(!StringUtils.isUrl(audioPlayUrl)){
                byte[] playableAudioData = AudioDataUtil.prepareFileAudioForLocalPlayback(new File(audioPlayUrl));
                if (playableAudioData != null && playableAudioData.length > 0) {
                    preparedAudioFile = this.writeTempAudioFile(playableAudioData);
                    try (FileInputStream fis = new FileInputStream(preparedAudioFile)) {
                        // MediaPlayer keeps its own reference to the descriptor, so closing the
                        // stream when this try block ends is allowed.
                        this.mediaPlayer.setDataSource(fis.getFD(), 0, preparedAudioFile.length());
                    }
                } else {
                    // No converted data came back, so the player is given the original path.
                    this.mediaPlayer.setDataSource(audioPlayUrl);
                }
            }else {
                this.mediaPlayer.setDataSource(audioPlayUrl);
            }
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.startMediaPlayerAsync(listener);
        } catch (Exception e) {
            e.printStackTrace();
            TGLog.i(TAG, "Exception =" + e.getMessage());
        }
    }

    public void releaseMediaPlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.deletePreparedAudioFile();
    }

    /**
     * Reset returns an existing player to its idle state so a new data source can be set. It runs
     * before writeTempAudioFile in playSound, so only the previous temp file gets deleted.
     */
    public final void resetMediaPlayer() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        } else {
            this.mediaPlayer.reset();
        }
        this.deletePreparedAudioFile();
    }

    private void startMediaPlayerAsync(MediaPlayer.OnCompletionListener listener) {
        this.mediaPlayer.setOnErrorListener(this::onPlaybackError);
        this.mediaPlayer.setOnPreparedListener(this::onPrepared);
        if (listener != null) {
            // With a caller listener, the listener runs first and the player is released
            // afterwards, so the listener still sees a live player.
            this.mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                listener.onCompletion(mediaPlayer);
                releaseMediaPlayer();
            });
        }else {
            this.mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
        }
        this.mediaPlayer.prepareAsync();
    }
    public final void playPreparedAsync() {
        startMediaPlayerAsync(null);
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer.start();
    }

    public final void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        this.releaseMediaPlayer();
    }

    public final boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        TGLog.e(TAG, "onError what=" + what + ", extra=" + extra);
        this.releaseMediaPlayer();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    public final File writeTempAudioFile(byte[] audioData) throws IOException {
        File tempAudioFile = File.createTempFile("tg_audio_preview_", ".wav", TGApplicationBase.getApplication().getCacheDir());
        try (FileOutputStream outputStream = new FileOutputStream(tempAudioFile, false)) {
            outputStream.write(audioData);
            outputStream.flush();
        }
        return tempAudioFile;
    }

    public final void deletePreparedAudioFile() {
        if (this.preparedAudioFile != null && this.preparedAudioFile.exists() && !this.preparedAudioFile.delete()) {
            TGLog.w(TAG, "deletePreparedAudioFile failed path=" + this.preparedAudioFile.getAbsolutePath());
        }
        // The field is cleared even when deletion fails, so a leftover file is only logged and
        // never retried.
        this.preparedAudioFile = null;
    }


}
