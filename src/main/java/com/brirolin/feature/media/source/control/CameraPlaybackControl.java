/*
 * Controls playback of camera recordings. start asks a connected camera to play from a timestamp
 * and reapplies the stored speed. The playback listener reports each next timestamp, which is
 * stored in playbackTime and passed to the callback. pause and destroy stop playback video and
 * audio and detach the listener. resume restarts from the last reported time, reattaches the
 * listener and restarts audio if it is enabled. setCamera must be called first, because it
 * attaches the listener and every other call needs the camera.
 */
package com.brirolin.feature.media.source.control;

import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.OnICameraPlaybackListener;

@Deprecated
public class CameraPlaybackControl {

    public static final String TAG = "CameraPlaybackControl";

    public Camera camera;
    /**
     * Kept between starts; start reapplies it after each playback_PlayRecord.
     */
    public int speed = 1;
    /**
     * 0 means playback never started, and resume skips the restart in that case.
     */
    public long playbackTime = 0;
    public boolean audioEnabled = false;
    public CameraPlaybackCallback callback;

    public CameraPlaybackControl() {

    }

    public void setCameraPlaybackCallback(CameraPlaybackCallback callback) {
        this.callback = callback;
    }

    public void setCamera(Camera camera) {
        TGLog.i(TAG, "[setCamera] camera = " + camera);
        this.camera = camera;
        // Registers the same listener instance that pause and destroy detach and resume
        // reattaches.
        camera.setPlaybackListener(playbackListener);
    }

    /**
     * 启动音频接收
     */
    public void enableAudioReceive() {
        TGLog.i(TAG, "[enableAudioReceive] ");
        this.audioEnabled = true;
        startReceiveAudio();
    }

    /**
     * 禁止音频接收
     */
    public void disableAudioReceive() {
        TGLog.i(TAG, "[enableAudioReceive] ");
        this.audioEnabled = false;
        stopReceiveAudio();
    }

    /**
     * 设置回看倍速
     *
     * @param speed 倍速
     */
    public void setSpeed(int speed) {
        TGLog.i(TAG, "[setSpeed] speed = " + speed);
        this.speed = speed;
        if (camera != null) {
            // Sent whenever a camera is set, without a connection check; the value is also kept
            // for the next start.
            camera.playback_speed(speed);
        }
    }

    /**
     * 开始回看
     *
     * @param time 时间戳
     */
    public void start(long time) {
        TGLog.i(TAG, "[start] time = " + time);
        if (camera != null) {
            // A non-positive time or a disconnected camera sends nothing and leaves playbackTime
            // unchanged; start(0), for example, does nothing.
            if (time > 0 && camera.isConnected()) {
                this.playbackTime = time;
                camera.playback_PlayRecord(time);
                setSpeed(this.speed);
            }
        }
    }

    public void pause() {
        TGLog.i(TAG, "[pause] ");

        if (camera != null) {
            stopPlaybackVideo();
            stopReceiveAudio();

            // Detaching stops playbackTime updates, so resume restarts from the time last reported
            // before the pause.
            camera.setPlaybackListener(null);
        }
    }

    public void resume() {
        TGLog.i(TAG, "[resume] ");

        if (camera != null) {
            // For example, start(1000) followed by a listener report of 1060 makes resume restart
            // at 1060.
            if (this.playbackTime != 0) {
                start(playbackTime);
            }
            camera.setPlaybackListener(playbackListener);
            if (audioEnabled) {
                startReceiveAudio();
            }
        }
    }

    public void destroy() {
        TGLog.i(TAG, "[destroy] ");

        if (camera != null) {
            stopPlaybackVideo();
            stopReceiveAudio();
            camera.setPlaybackListener(null);
        }
    }

    public final void stopPlaybackVideo() {
        TGLog.i(TAG, "[stopReceiveVideo] ");
        if (camera != null && camera.isConnected()) {
            camera.playback_stopShow();
        }
    }

    public final void startReceiveAudio() {

        if (camera == null || !camera.isConnected()) {
            TGLog.i(TAG, "[startReceiveAudio] camera is null or not connected");
            return;
        }

        camera.startAudio();
        TGLog.i(TAG, "[startReceiveAudio] start audio");
    }

    public final void stopReceiveAudio() {
        TGLog.i(TAG, "[stopReceiveAudio] ");
        // Unlike the live control, audio is stopped here only on a connected camera.
        if (camera != null && camera.isConnected()) {
            TGLog.i(TAG, "[stopReceiveAudio] send cmd");
            camera.stopAudio();
        } else {
            TGLog.i(TAG, "[stopReceiveAudio] camera not connect");
        }
    }

    /**
     * A method reference kept in a final field, so the same instance is set and cleared on the
     * camera.
     */
    public final OnICameraPlaybackListener playbackListener = this::dispatchNextTime;

    public final void dispatchNextTime(long time) {
        TGLog.i(TAG, "[receivePlaybackNext] " + time);
        this.playbackTime = time;
        if (this.callback != null) {
            this.callback.onReceiveNextTime(time);
        }
    }


}
