package com.brirolin.base.toolkit;

import android.content.Context;

/**
 * Display sizes.
 */
public class DisplayUtils {

    public static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : StatusBarUtil.getStatusBarHeight();
    }
}
