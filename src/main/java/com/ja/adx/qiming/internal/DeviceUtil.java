package com.ja.adx.qiming.internal;

import android.content.Context;

/**
 * Screen facts of the device that the ad dialogs lay out around.
 */
final class DeviceUtil {

    private DeviceUtil() {
    }

    /** The height of the system status bar in pixels, or 0 if the system does not say. */
    static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
