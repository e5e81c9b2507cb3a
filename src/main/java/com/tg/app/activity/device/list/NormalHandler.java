package com.tg.app.activity.device.list;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * The device list's main-thread handler for messages that change what the list shows.
 */
public class NormalHandler extends Handler {
    /** A device changed (msg.obj: its id); the list is redrawn. */
    public static final int NOTIFY_DEVICE_LIST_VIEW = 1;

    private final WeakReference<DeviceListBaseFragment> fragmentRef;

    public NormalHandler(DeviceListBaseFragment fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        DeviceListBaseFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        if (msg.what == NOTIFY_DEVICE_LIST_VIEW) {
            fragment.updateUI();
        }
    }
}
