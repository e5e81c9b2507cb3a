package com.tg.appcommon.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * The app's resources, in the app's chosen language: the configuration context when one is set,
 * else the application's.
 */
public class ResourcesUtil {

    private static Context context() {
        Context context = TGApplicationBase.getInstance().getConfigurationContext();
        return context != null ? context : TGApplicationBase.getApplicationContext();
    }

    public static Resources getResources() {
        return context().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static Drawable getDrawable(int resId) {
        return ResourcesCompat.getDrawable(getResources(), resId, context().getTheme());
    }
}
