package com.pribefen.android.utils;

import android.content.Context;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. Screen helper.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
