package com.tg.app.camera;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler posting receive workers onto a CameraHandlerThread.
 */
public class CameraHandler extends Handler {
    public CameraHandler(Looper looper) {
        super(looper);
    }
}
