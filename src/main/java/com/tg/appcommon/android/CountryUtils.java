package com.tg.appcommon.android;

import android.content.Context;
import android.text.TextUtils;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.welveto.custom.constant.CommonConstants;

import java.util.Locale;

/**
 * The region the user picked in CountryRegionActivity (its entry's name, e.g. "Germany" of "Germany (49)"); before
 * any pick, the phone's region as a display name in the phone's language (e.g. "China" or "中国").
 */
public class CountryUtils {

    public static String getCountry(Context context) {
        String picked = PreferenceUtil.getString(context, CommonConstants.PRE_COUNTRY_REGION_CODE);
        if (!TextUtils.isEmpty(picked)) {
            return picked.replaceAll("\\s*\\(\\d*\\)$", "");
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getDisplayCountry(locale);
    }
}
