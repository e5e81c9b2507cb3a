/*
 * Picks a 4G or Wi-Fi signal icon from a strength value and sets it as the left compound drawable
 * of the TextView.
 */
package com.zaldefen.helper;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.welveto.custom.R;
import com.tg.appcommon.android.ResourcesUtil;

public class SignalHelper {
    public static void setSignalImage(boolean is4G, TextView textView, int progress) {
        int res = R.drawable.ic_brirolin_global_signal_4g_4;
        // Higher progress gives a lower suffix: 75 and up gives _1, 50 to 74 gives _2, 25 to 49
        // gives _3, and below 25 keeps _4. For example, progress 60 on 4G gives signal_4g_2.
        if (is4G) {
            if (progress >= 75) {
                res = R.drawable.ic_brirolin_global_signal_4g_1;
            } else if (progress >= 50) {
                res = R.drawable.ic_brirolin_global_signal_4g_2;
            } else if (progress >= 25) {
                res = R.drawable.ic_brirolin_global_signal_4g_3;
            }
        } else {
            // This replaces the 4G default, so low Wi-Fi values fall back to wifi_4.
            res = R.drawable.ic_brirolin_global_signal_wifi_4;
            if (progress >= 75) {
                res = R.drawable.ic_brirolin_global_signal_wifi_1;
            } else if (progress >= 50) {
                res = R.drawable.ic_brirolin_global_signal_wifi_2;
            } else if (progress >= 25) {
                res = R.drawable.ic_brirolin_global_signal_wifi_3;
            }
        }
        Drawable mSignalDrawable = ResourcesUtil.getDrawable(res);
        // The intrinsic-bounds variant sizes the drawable itself, so no setBounds call is needed.
        textView.setCompoundDrawablesWithIntrinsicBounds(mSignalDrawable, null, null, null);
    }
}
