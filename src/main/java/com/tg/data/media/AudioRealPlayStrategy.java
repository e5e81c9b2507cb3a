/*
 * Plays 16-bit audio through AVPlayerUtils on a dedicated HandlerThread and manages the Android
 * audio route around it. start() creates the thread, fetches the AudioManager, applies the route
 * and registers a device callback whose events arrive on that thread; play() posts each buffer to
 * the same thread. Route changes, buffer writes and stop() all synchronize on AVPlayerUtils.class,
 * so a track rebuild after a device change never interleaves with writing a buffer or tearing
 * down. stop() undoes the route, releases the track and ends the thread.
 */
package com.tg.data.media;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

public class AudioRealPlayStrategy implements AudioPlayStrategy{
    private static final String TAG = "AudioRealPlayStrategy";
    private AVPlayerUtils avPlayerUtils; //播放器工具类
    private AudioManager audioManager;
    /**
     * Mode captured on entering communication mode and put back on leaving it.
     */
    private int originalAudioMode;
    /**
     * Whether communication mode is currently applied; restoreAudioRoute acts only while this is
     * true.
     */
    private boolean usingCommunicationMode;
    private AudioDeviceCallback audioDeviceCallback;
    private AudioFocusRequest focusRequest;
    /**
     * The caller's request, honoured only while no wired or Bluetooth output is present.
     */
    private boolean audioPlayInCommunicationMode = false;

    private Handler trackHandler; // 音频播放器内部使用的handler
    private HandlerThread audioTrackThread; // handler 的线程

    public AudioRealPlayStrategy() {
        avPlayerUtils = new AVPlayerUtils();
        originalAudioMode = AudioManager.MODE_NORMAL;
        usingCommunicationMode = false;
    }

    @Override
    public void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode) {
        this.audioPlayInCommunicationMode = audioPlayInCommunicationMode;
    }

    /**
     * Uses communication mode only when it was requested and no external output is connected, and
     * switches the system mode only on a transition. The return value tells
     * handleAudioRouteChanged whether to rebuild the track. Example: requested true and a
     * Bluetooth headset connects, so the mode is left, the route restored, the flag cleared and
     * the speakerphone turned off.
     */
    private boolean applyAudioRoute() {
        boolean hasExternalAudioOutput = AudioRoutePolicy.hasExternalAudioOutput(audioManager);
        boolean shouldUseCommunicationMode = audioManager != null
                && AudioRoutePolicy.shouldUseCommunicationMode(audioPlayInCommunicationMode, hasExternalAudioOutput);
        boolean communicationModeChanged = usingCommunicationMode != shouldUseCommunicationMode;

        // Must run while usingCommunicationMode is still true, since restoreAudioRoute returns
        // early otherwise.
        if (communicationModeChanged && usingCommunicationMode) {
            restoreAudioRoute();
        }
        usingCommunicationMode = shouldUseCommunicationMode;
        avPlayerUtils.setEnableTalkback(shouldUseCommunicationMode);

        TGLog.i(TAG, "[start] MODE_IN_COMMUNICATION requested = " + audioPlayInCommunicationMode
                + ", hasExternalOutput = " + hasExternalAudioOutput
                + ", actual = " + shouldUseCommunicationMode);
        if (communicationModeChanged && shouldUseCommunicationMode) {
            // Saved before being overwritten so restoreAudioRoute can return to it.
            originalAudioMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            requestAudioFocus();
        } else if (AudioRoutePolicy.hasBluetoothAudioOutput(audioManager)) {
            audioManager.setSpeakerphoneOn(false);
        }
        return communicationModeChanged;
    }

    /**
     * Runs on the track thread. A null audioDeviceCallback means stop() already unregistered, so
     * late events do nothing. The track is reinitialized only when the mode actually flipped and a
     * track was ready.
     */
    private void handleAudioRouteChanged() {
        if (trackHandler == null) {
            return;
        }
        trackHandler.post(() -> {
            synchronized (AVPlayerUtils.class) {
                if (audioDeviceCallback == null || !applyAudioRoute()) {
                    return;
                }
                if (avPlayerUtils != null && avPlayerUtils.isAudioReady()) {
                    avPlayerUtils.initAudioTrack();
                }
            }
        });
    }

    /**
     * Replaces any existing thread; quitSafely lets the old looper finish its already-due messages
     * while new work goes to the new handler.
     */
    private void initTrack() {
        if (audioTrackThread != null) {
            audioTrackThread.quitSafely();
            audioTrackThread = null;
        }
        audioTrackThread = new HandlerThread("media_audio_track_thread");
        audioTrackThread.start();
        trackHandler = new Handler(audioTrackThread.getLooper());
    }

    /**
     * Does nothing without an AudioManager or when already registered. Callbacks run on
     * trackHandler, so initTrack must come first, as in start().
     */
    private void registerAudioDeviceCallback() {
        if (audioManager == null || audioDeviceCallback != null) {
            return;
        }
        audioDeviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                handleAudioRouteChanged();
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                handleAudioRouteChanged();
            }
        };
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, trackHandler);
    }

    /**
     * Only on API 26 and later; earlier versions request no focus and keep focusRequest null.
     */
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .build())
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        }
    }

    /**
     * No-op unless communication mode is active. It does not clear usingCommunicationMode; callers
     * do.
     */
    private void restoreAudioRoute() {
        if (audioManager == null || !usingCommunicationMode) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            }
        }
        audioManager.setMode(originalAudioMode);
        audioManager.setSpeakerphoneOn(false);
    }

    private void unregisterAudioDeviceCallback() {
        if (audioManager == null || audioDeviceCallback == null) {
            return;
        }
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        audioDeviceCallback = null;
    }

    /**
     * Drops player state and pending posts but keeps the thread, route and device callback, unlike
     * stop().
     */
    @Override
    public void clear() {
        if(avPlayerUtils != null) {
            avPlayerUtils.clear();
        }
        TGLog.i(TAG,"[clear] AudioPlayStrategy cleared");
        if (trackHandler != null) {
            trackHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void init() {
        if (avPlayerUtils != null) {
            avPlayerUtils.initAudioTrack();
        }
    }

    @Override
    public void initBySample(int sampleRate) {
        avPlayerUtils.initAudioTrackBySampeRate(sampleRate);
    }

    public boolean isAudioMinBufferFulled() {
        return avPlayerUtils != null && avPlayerUtils.isAudioMinBufferFulled();
    }

    @Override
    public boolean isAudioReady() {
        if (avPlayerUtils != null) {
            return avPlayerUtils.isAudioReady();
        }
        // Without a player there is nothing to wait for, so it reports ready.
        return true;
    }

    @Override
    public void mute(boolean mute) {
        if (avPlayerUtils != null) {
            avPlayerUtils.mute(mute);
        }
    }

    /**
     * Creates the thread lazily if start() was never called or stop() cleared it. The buffer is
     * written on the track thread under the shared lock.
     */
    @Override
    public void play(short[] data, long forwardCnt) {
        if (trackHandler == null) {
            initTrack();
        }
        trackHandler.post(() -> {
            synchronized (AVPlayerUtils.class) {
                if (avPlayerUtils != null) {
                    avPlayerUtils.playAudioTrack(data, 0, forwardCnt);
                }
                Application ctx = GlobalApplicationContext.application();
                AudioUtils.getCurrentVolume(ctx);
                AudioUtils.getMaxVolume(ctx);
                AudioUtils.getVolumePercentage(ctx);
                boolean isValid = avPlayerUtils.getAudioTrackStatus().isValid;
            }
        });
    }

    /**
     * Order matters: the handler must exist before the callback is registered on it, and
     * audioManager must be set before the route is evaluated.
     */
    @Override
    public void start() {
        initTrack();
        audioManager = (AudioManager) GlobalApplicationContext.application().getSystemService(Context.AUDIO_SERVICE);
        applyAudioRoute();
        registerAudioDeviceCallback();
    }

    @Override
    public void stop() {
        // Held under the shared lock, so route tasks already queued then find audioDeviceCallback
        // null and return without touching the mode.
        synchronized (AVPlayerUtils.class) {
            unregisterAudioDeviceCallback();
            restoreAudioRoute();
            usingCommunicationMode = false;
        }

        if (avPlayerUtils != null) {
            avPlayerUtils.releaseAudioTrack();
        }
        // Pending buffers are discarded rather than played after release.
        if (trackHandler != null) {
            trackHandler.removeCallbacksAndMessages(null);
        }
        if (audioTrackThread != null) {
            audioTrackThread.quit();
            audioTrackThread.interrupt();
            audioTrackThread = null;
        }
        trackHandler = null;
        TGLog.i(TAG, "[stop] AudioPlayStrategy stopped");
    }
}
