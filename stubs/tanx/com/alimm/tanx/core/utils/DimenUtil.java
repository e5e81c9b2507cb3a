package com.alimm.tanx.core.utils;

import android.content.Context;

/*
 * Stand-in for the Tanx ad SDK's dimension helper, which no registry serves.
 */
public final class DimenUtil {
    private DimenUtil() {
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
