/*
 * Drives live video and audio from a camera. The enable and disable methods record whether each
 * stream is wanted and start or stop it at once. resume restarts only the wanted streams, while
 * pause stops both without clearing those wishes, so a pause followed by resume restores the
 * earlier state. Starting video also sends a stream-control command carrying streamQuality. A
 * start is skipped while the camera is missing or disconnected, and the wish is kept for the next
 * resume.
 */
package com.brirolin.feature.media.source.control;

import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCMDHelper;
import com.tg.appcommon.android.TGLog;

/**
 * [ Video ]
 * - start    -- 关闭/打开
 * - stop     -- 关闭/打开
 * - quality  -- 高中低
 * <p>
 * [ Audio ]
 * - start    -- 开始
 * - stop     -- 停止
 */
@Deprecated
public class CameraLiveControl {
    public static final String TAG = "CameraLiveControl";
    public Camera camera;
    /**
     * Wishes survive pause and destroy; only the enable and disable methods change them.
     */
    public boolean shouldReceiveVideo = false;
    public boolean shouldReceiveAudio = false;
    /**
     * Read only when video starts, so a change takes effect at the next startReceiveVideo.
     */
    public int streamQuality = 1;

    public CameraLiveControl() {
        TGLog.i(TAG, "[CameraLiveControl][new-instance]");
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * 启动视频接收
     */
    public void enableVideoReceive() {
        TGLog.i(TAG, "[enableVideoReceive] ");
        shouldReceiveVideo = true;
        startReceiveVideo();
    }

    /**
     * 禁止视频接收
     */
    public void disableVideoReceive() {
        TGLog.i(TAG, "[disableVideoReceive] ");
        shouldReceiveVideo = false;
        stopReceiveVideo();
    }

    /**
     * 启动音频接收
     */
    public void enableAudioReceive() {
        TGLog.i(TAG, "[enableAudioReceive] ");
        shouldReceiveAudio = true;
        startReceiveAudio();
    }

    /**
     * 禁止音频接收
     */
    public void disableAudioReceive() {
        TGLog.i(TAG, "[enableAudioReceive] ");
        shouldReceiveAudio = false;
        stopReceiveAudio();
    }

    /**
     * 设置流质量
     *
     * @param streamQuality 流质量
     */
    public void setStreamQuality(int streamQuality) {
        this.streamQuality = streamQuality;
    }

    public void resume() {
        TGLog.i(TAG, "[resume] shouldReceiveVideo = " + shouldReceiveVideo + " , shouldReceiveAudio = " + shouldReceiveAudio);
        if (shouldReceiveVideo) {
            startReceiveVideo();
        }

        if (shouldReceiveAudio) {
            startReceiveAudio();
        }
    }

    public void pause() {
        TGLog.i(TAG, "[pause] ");
        stopReceiveVideo();
        stopReceiveAudio();
    }

    public void destroy() {
        TGLog.i(TAG, "[destroy] ");
        // Stops both streams whenever a camera is set, without a connection check, and leaves the
        // shouldReceive flags unchanged.
        if (camera != null) {
            camera.stopShow();
            camera.stopAudio();
        }
    }

    public final void startReceiveVideo() {

        // Also skipped while live video already runs, so repeated enable or resume calls neither
        // restart the show nor resend the stream command.
        if (camera == null || !camera.isConnected() || camera.isRunningLiveVideo()) {
            TGLog.i(TAG, "[startReceiveVideo] camera is null or not connected or is live running");
            return;
        }

        camera.startShow();

        // 开启视频流的时候，发送命令给摄像头
        CameraCMDHelper cameraCMDHelper = new CameraCMDHelper(camera);
        // streamQuality defaults to 1 and is sent each time video actually starts.
        cameraCMDHelper.setStreamCtrlCMD(0, streamQuality);
        TGLog.i(TAG, "[startReceiveVideo] start video");

    }

    public final void stopReceiveVideo() {
        TGLog.i(TAG, "[stopReceiveVideo] ");
        // Video is stopped only on a connected camera, whereas stopReceiveAudio calls stopAudio
        // whenever a camera is set.
        if (camera != null && camera.isConnected()) {
            camera.stopShow();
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

        if (camera != null) {
            camera.stopAudio();
        }
    }
}
