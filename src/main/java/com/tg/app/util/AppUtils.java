package com.tg.app.util;

import android.content.Context;

import com.brirolin.base.toolkit.GlobalApplicationContext;

/**
 * Which app build this is. The 5gcam app is recognised by its application id.
 */
public final class AppUtils {
    private static final String APP_5GCAM = "5gcam";

    private AppUtils() {
    }

    /** A null context falls back to the application. */
    public static boolean is5gcamApp(Context context) {
        Context ctx = context != null ? context : GlobalApplicationContext.application();
        return ctx != null && ctx.getPackageName().toLowerCase().contains(APP_5GCAM);
    }
}
