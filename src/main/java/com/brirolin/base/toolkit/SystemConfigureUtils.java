package com.brirolin.base.toolkit;

import android.content.Context;

import java.util.Locale;

/**
 * The phone's configured language.
 */
public class SystemConfigureUtils {

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
