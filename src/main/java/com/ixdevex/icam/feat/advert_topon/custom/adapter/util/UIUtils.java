package com.ixdevex.icam.feat.advert_topon.custom.adapter.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and px/dp conversion for ad sizes.
 */
public final class UIUtils {
    private UIUtils() {
    }

    public static float getScreenWidthPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static float getScreenHeightPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Rounds to the nearest dp, e.g. 300 px at density 3 gives 100. */
    public static int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
