package com.tg.appcommon.android;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Layout redirection: while enabled, a screen's layout may be replaced by a variant named
 * "&lt;layout&gt;_&lt;key in lower case&gt;" (e.g. activity_login_loginactivity) when the app ships one.
 * Without a variant, or while disabled, the given layout is used.
 */
public class TGResources {
    private static volatile boolean sRedirectEnabled = false;

    public static void setRedirectEnabled(boolean enabled) {
        sRedirectEnabled = enabled;
    }

    public static int redirectLayout(Context context, int layoutId, String key) {
        if (!sRedirectEnabled || context == null || key == null || key.isEmpty()) {
            return layoutId;
        }
        try {
            Resources res = context.getResources();
            String name = res.getResourceEntryName(layoutId) + "_" + key.toLowerCase(Locale.ROOT);
            int variant = res.getIdentifier(name, "layout", res.getResourcePackageName(layoutId));
            return variant != 0 ? variant : layoutId;
        } catch (Resources.NotFoundException e) {
            return layoutId;
        }
    }
}
