package com.brirolin.base.toolkit;

import android.content.Context;

/**
 * Converts between dp and pixels with the display density, rounding to the nearest pixel.
 */
public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }
}
