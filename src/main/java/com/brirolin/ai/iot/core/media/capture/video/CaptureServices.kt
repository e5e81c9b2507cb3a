package com.brirolin.ai.iot.core.media.capture.video

import android.content.Context
import android.hardware.camera2.CameraManager
import android.view.WindowManager

/** The window manager, for the display rotation the capture follows. */
internal fun wm(context: Context): WindowManager =
    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

/** The camera manager that opens and describes the phone's cameras. */
internal fun cm(context: Context): CameraManager =
    context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
