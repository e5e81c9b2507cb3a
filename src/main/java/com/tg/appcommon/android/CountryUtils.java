package com.tg.appcommon.android;

import android.content.Context;

import java.util.Locale;

/**
 * The phone's region, as a display name in the phone's language (e.g. "China" or "中国").
 */
public class CountryUtils {

    public static String getCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getDisplayCountry(locale);
    }
}
