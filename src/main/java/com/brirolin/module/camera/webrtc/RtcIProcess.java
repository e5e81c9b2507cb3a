package com.brirolin.module.camera.webrtc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tg.appcommon.android.TGLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The WebRTC side of the long connection: binds the cloud and the local socket services, sends
 * signalling text to them and hands their replies (through ReplyMessengerHandler) to the cameras
 * registered by device id.
 */
public class RtcIProcess {
    private static final String TAG = "Websocket#RtcIProcess";
    private static volatile RtcIProcess instance;

    public final ConcurrentHashMap<String, RtcIProcessListener> rtcIProcessListeners = new ConcurrentHashMap<>();
    private final Messenger replyMessenger;
    private volatile Messenger remoteMessenger;
    private volatile Messenger localMessenger;
    private volatile boolean remoteBound;
    private volatile boolean localBound;

    private final ServiceConnection remoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteMessenger = new Messenger(service);
            sendMessage("get_socket_status", false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteMessenger = null;
        }
    };

    private final ServiceConnection localConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localMessenger = new Messenger(service);
            sendMessage("get_socket_status", true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            localMessenger = null;
        }
    };

    private RtcIProcess() {
        ReplyMessengerHandler handler = new ReplyMessengerHandler(this);
        replyMessenger = new Messenger(handler);
    }

    public static RtcIProcess getInstance() {
        if (instance == null) {
            synchronized (RtcIProcess.class) {
                if (instance == null) {
                    if (Looper.myLooper() == null) {
                        throw new IllegalStateException("RtcIProcess must be created on a looper thread");
                    }
                    instance = new RtcIProcess();
                }
            }
        }
        return instance;
    }

    public void addRtcIProcessListener(String deviceId, RtcIProcessListener listener) {
        if (deviceId != null && listener != null) {
            rtcIProcessListeners.put(deviceId, listener);
        }
    }

    public void removeRtcIProcessListener(String deviceId) {
        if (deviceId != null) {
            rtcIProcessListeners.remove(deviceId);
        }
    }

    public void connectService(Context context, Intent intent) {
        context.startService(intent);
        remoteBound = context.getApplicationContext().bindService(intent, remoteConnection, Context.BIND_AUTO_CREATE);
    }

    public void connectLocalService(Context context, Intent intent) {
        context.startService(intent);
        localBound = context.getApplicationContext().bindService(intent, localConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        if (remoteBound && context != null) {
            remoteBound = false;
            remoteMessenger = null;
            context.getApplicationContext().unbindService(remoteConnection);
        }
    }

    public void unbindLocalService(Context context) {
        if (localBound) {
            localBound = false;
            localMessenger = null;
            context.getApplicationContext().unbindService(localConnection);
        }
    }

    /** Sends signalling text over the local (LAN) or the cloud connection. */
    public void sendMessage(String data, boolean local) {
        Messenger target = local ? localMessenger : remoteMessenger;
        if (target == null) {
            TGLog.i(TAG, "[sendMessage] service not bound, local = " + local);
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("RtcIProcess_bundle_data", data);
        bundle.putString("RtcIProcess_bundle_data_type", local ? "local" : "");
        msg.setData(bundle);
        msg.replyTo = replyMessenger;
        try {
            target.send(msg);
        } catch (RemoteException e) {
            TGLog.i(TAG, "[sendMessage] failed: " + e);
        }
    }
}
