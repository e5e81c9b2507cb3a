package com.tg.appcommon.android;

import android.os.Build;

/**
 * Phone system facts for reports.
 */
public class GetSystemMsgUtil {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
