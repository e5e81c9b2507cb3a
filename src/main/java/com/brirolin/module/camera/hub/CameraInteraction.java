package com.brirolin.module.camera.hub;

import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.data.structure.Device;
import com.brirolin.module.camera.reconnection.LimitTimeReconnectionStrategy;
import com.brirolin.module.camera.reconnection.ReconnectionStrategy;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.OnICameraListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the connection of one device's camera for a media source: connects on resume, retries
 * failures through its ReconnectionStrategy and forwards the camera's callbacks to the added
 * listeners.
 */
public class CameraInteraction {
    private static final String TAG = "CameraInteraction";
    private static final long DEFAULT_RETRY_TIMEOUT_MS = 30 * 1000L;
    private static final long RETRY_DELAY_MS = 2000L;

    private final Device device;
    private Camera camera;
    private ReconnectionStrategy reconnectionStrategy = new LimitTimeReconnectionStrategy(DEFAULT_RETRY_TIMEOUT_MS);
    private boolean transportMedia = true;
    private boolean active;
    private final List<OnICameraListener> listeners = new CopyOnWriteArrayList<>();

    private final OnICameraListener cameraListener = new OnICameraListener() {
        @Override
        public void receiveIOCtrlData(int type, byte[] data) {
            for (OnICameraListener listener : listeners) {
                listener.receiveIOCtrlData(type, data);
            }
        }

        @Override
        public void receiveUpdateConnectStates(int state) {
            if (state == Camera.CONNECTION_STATE_CONNECTED) {
                reconnectionStrategy.reset();
            } else if (active && isFailure(state)) {
                reconnectionStrategy.onConnectionFailed(() ->
                        TGThreadPool.executeOnUiThreadDelayed(CameraInteraction.this::connect, RETRY_DELAY_MS));
            }
            for (OnICameraListener listener : listeners) {
                listener.receiveUpdateConnectStates(state);
            }
        }
    };

    public CameraInteraction(Device device) {
        this.device = device;
    }

    private static boolean isFailure(int state) {
        return state == Camera.CONNECTION_STATE_CONNECT_FAILED || state == 13 || state == 15
                || state == Camera.CONNECTION_STATE_DISCONNECTED;
    }

    public synchronized Camera camera() {
        if (camera == null) {
            camera = CameraHub.getInstance().getCamera(device, true);
        }
        return camera;
    }

    public void create() {
        Camera c = camera();
        if (c != null) {
            c.registerICameraListener(cameraListener);
        }
    }

    public void resume() {
        active = true;
        connect();
    }

    public void pause() {
        active = false;
    }

    public void destroy() {
        active = false;
        Camera c = camera;
        if (c != null) {
            c.unregisterICameraListener(cameraListener);
        }
        listeners.clear();
    }

    public void connect() {
        Camera c = camera();
        if (c == null) {
            TGLog.i(TAG, "connect: no camera for " + device);
            return;
        }
        if (c.isNotConnected()) {
            c.connect();
        }
    }

    public void setReconnectionStrategy(ReconnectionStrategy strategy) {
        if (strategy != null) {
            reconnectionStrategy = strategy;
        }
    }

    public ReconnectionStrategy reconnectionStrategy() {
        return reconnectionStrategy;
    }

    public void setTransportMedia(boolean transportMedia) {
        this.transportMedia = transportMedia;
    }

    public boolean isTransportMedia() {
        return transportMedia;
    }

    public void addOnICameraListeners(OnICameraListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnICameraListeners(OnICameraListener listener) {
        listeners.remove(listener);
    }
}
