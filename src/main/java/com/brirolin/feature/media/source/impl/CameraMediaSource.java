/*
 * Adapts one camera device into a MediaSource that forwards the camera's audio and video frames to
 * the media source data listener, in either live or playback mode. The constructor checks the
 * device, then builds the two controls and a CameraInteraction, creates the listeners and
 * registers them, so both controls share the interaction's camera. Lifecycle calls go to the
 * interaction and to whichever control matches sourceMode. resume starts media only if the camera
 * is already connected; otherwise the connect-state callback starts it later. Frames that arrive
 * after destroy are dropped.
 */
package com.brirolin.feature.media.source.impl;

import android.text.TextUtils;

import com.brirolin.core.data.structure.Device;
import com.brirolin.feature.media.source.api.MediaSource;
import com.brirolin.feature.media.source.control.CameraLiveControl;
import com.brirolin.feature.media.source.control.CameraPlaybackControl;
import com.brirolin.module.camera.hub.CameraInteraction;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;

/**
 * IPC 媒体源适配器，用作 TG 媒体解码
 */
@Deprecated
public class CameraMediaSource extends MediaSource {

    /**
     * Values of sourceMode; every branch in this class treats any value other than
     * SOURCE_MODE_LIVE as playback.
     */
    public static final int SOURCE_MODE_LIVE = 1;
    public static final int SOURCE_MODE_PLAYBACK = 2;

    /**
     * 媒体源模式，默认 LIVE
     */
    public int sourceMode = SOURCE_MODE_LIVE;

    @Deprecated
    public CameraMediaSource(Device device) {
        // An id of 0 or below also throws, though the message names only the null device and the
        // empty uuid.
        if (device == null || TextUtils.isEmpty(device.getUuid()) || device.getId() <= 0) {
            throw new IllegalArgumentException("device is null or uuid is empty");
        }
        TGLog.i(TAG, "[newInstance] device = " + device);
        // The controls and the interaction must exist before createListeners and registerListeners
        // run. Registration hands the interaction's camera to both controls. createListeners must
        // come first because registerListeners registers the listener fields, which would
        // otherwise still be null.
        liveControl = new CameraLiveControl();
        playbackControl = new CameraPlaybackControl();
        cameraInteraction = new CameraInteraction(device);
        createListeners();
        registerListeners();
    }

    @Deprecated
    public CameraInteraction cameraInteraction() {
        return cameraInteraction;
    }

    @Deprecated
    public CameraLiveControl cameraLiveControl() {
        return liveControl;
    }

    @Deprecated
    public CameraPlaybackControl cameraPlaybackControl() {
        return playbackControl;
    }

    @Override
    public int playType() {
        // Returns 2 in live mode and 3 for any other mode; the mode is read at call time, so later
        // setSourceMode calls change the result.
        return (sourceMode == SOURCE_MODE_LIVE) ? 2 : 3;
    }

    @Override
    public void create() {
        super.create();
        cameraInteraction.create();

        // =============================================================================
        // 此处不主动连接，强依赖 Kit 连接
        // =============================================================================
    }

    @Override
    public void resume() {
        super.resume();
        cameraInteraction.resume();

        // The AV listener is registered again on every resume because pause removes it; the
        // constructor also registered it once.
        cameraInteraction.camera().registerCameraAVListener(cameraAVListener);

        // =============================================================================
        // 此处不主动连接，强依赖 Kit 连接
        // =============================================================================

        if (cameraInteraction.camera().isConnected()) {
            // When the camera is not yet connected, cameraListener later calls resumeMedia once it
            // reports connect state 2.
            TGLog.i(TAG, "[resume] camera connected, resume media.");
            resumeMedia();
        } else {
            TGLog.i(TAG, "[resume] camera not connected.");
        }
    }

    @Override
    public void pause() {
        super.pause();

        cameraInteraction.pause();

        // Removing only the AV listener stops frames while paused. cameraListener stays
        // registered, so a reconnect still reaches resumeMedia, which returns early when the
        // component is not activated.
        cameraInteraction.camera().unregisterCameraAVListener(cameraAVListener);

        // =============================================================================
        // pause 时停止当前模式的媒体源
        // =============================================================================

        if (sourceMode == SOURCE_MODE_LIVE) {
            // Only the control for the current mode is paused; the other one is left as it is.
            if (liveControl != null) {
                liveControl.pause();
            }
        } else {
            if (playbackControl != null) {
                playbackControl.pause();
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Both listeners are detached first. cameraInteraction.destroy runs last because the
        // earlier steps still use its camera.
        cameraInteraction.camera().unregisterICameraListener(cameraListener);
        cameraInteraction.camera().unregisterCameraAVListener(cameraAVListener);

        // =============================================================================
        // 销毁当前模式的媒体源
        // =============================================================================

        if (sourceMode == SOURCE_MODE_LIVE) {
            if (liveControl != null) {
                liveControl.destroy();
            }
        } else {
            if (playbackControl != null) {
                playbackControl.destroy();
            }
        }

        cameraInteraction.destroy();
    }

    /**
     * 控制媒体源的模式(实时/回放)
     *
     * @see #SOURCE_MODE_LIVE
     * @see #SOURCE_MODE_PLAYBACK
     */
    @Deprecated
    public void setSourceMode(int mode) {
        TGLog.i(TAG, "[setSourceMode] " + mode);

        // The new mode is stored before the comparison, so setting the same mode returns without
        // touching either control.
        int current = sourceMode;
        sourceMode = mode;
        if (current == sourceMode) {
            return;
        }

        // Leaving live pauses the live control. Leaving any other mode pauses playback and resumes
        // live; for example, 2 to 1 pauses playback, then resumes live.
        if (current == SOURCE_MODE_LIVE) {
            liveControl.pause();
        } else {
            playbackControl.pause();
            liveControl.resume();
        }
    }

    protected static final String TAG = "MediaSource#Camera";

    public final CameraInteraction cameraInteraction;
    public final CameraLiveControl liveControl;
    public final CameraPlaybackControl playbackControl;

    /**
     * Must run after createListeners, since it registers the listener fields; it gives both
     * controls the same camera object.
     */
    public final void registerListeners() {
        cameraInteraction.camera().registerCameraAVListener(cameraAVListener);
        cameraInteraction.camera().registerICameraListener(cameraListener);

        liveControl.setCamera(cameraInteraction.camera());
        playbackControl.setCamera(cameraInteraction.camera());
    }

    public OnICameraListener cameraListener;

    public OnICameraAVListener cameraAVListener;

    public final void createListeners() {
        cameraListener = new OnICameraListener() {
            @Override
            public void receiveUpdateConnectStates(int i) {
                // Only a connect state of 2 triggers resumeMedia; every other state is ignored
                // here.
                if (2 == i) {
                    CameraMediaSource.onCameraConnected(CameraMediaSource.this);
                }
            }

            @Override
            public void receiveIOCtrlData(int i, byte[] bytes) {
            }
        };
        cameraAVListener = new OnICameraAVListener() {
            @Override
            public void receiveAudioData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                if (mediaSourceDataListener != null) {
                    mediaSourceDataListener.onReceiveAudioFrames(avFrames);
                }
            }

            @Override
            public void receiveSubVideoData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                if (mediaSourceDataListener != null) {
                    mediaSourceDataListener.onReceiveVideoFrames(avFrames);
                }
            }

            @Override
            public void receiveVideoData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                // Runs before the listener null check, so the first-frame notification fires even
                // when no data listener is set.
                notifyFirstFrameReceived();
                if (mediaSourceDataListener != null) {
                    mediaSourceDataListener.onReceiveVideoFrames(avFrames);
                }
            }
        };
    }

    /**
     * Used by cameraListener; it only calls resumeMedia on the given instance.
     */
    public static void onCameraConnected(CameraMediaSource me) {
        me.resumeMedia();
    }

    /**
     * Shared by resume and the connect callback, so both log under onCameraConnected. It returns
     * unless the base lifecycle reports activated, then resumes only the control for the current
     * mode.
     */
    public final void resumeMedia() {
        if (!isActivated()) {
            TGLog.i(TAG, "[onCameraConnected] component not activated.");
            return;
        }
        TGLog.i(TAG, "[onCameraConnected] life-cycle active, resume media transport");
        // =============================================================================
        // 根据不同类的媒体源初始化当前的 Source
        // =============================================================================
        if (SOURCE_MODE_LIVE == sourceMode) {
            if (liveControl != null) {
                liveControl.resume();
            }
        } else {
            if (playbackControl != null) {
                playbackControl.resume();
            }
        }
    }
}
