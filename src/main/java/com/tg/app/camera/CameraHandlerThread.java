package com.tg.app.camera;

import android.os.HandlerThread;

/**
 * Looper thread that runs one camera receive worker at a time.
 */
public class CameraHandlerThread extends HandlerThread {
    public CameraHandlerThread(String name) {
        super(name);
    }
}
