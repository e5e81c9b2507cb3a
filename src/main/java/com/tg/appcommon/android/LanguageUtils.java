/*
 * Reads the app's language from a string resource, applies a chosen language to a context's
 * resources, and reports the device region. getLanguage backs every is* check, so those answers
 * follow whichever resource values are active. The update methods rewrite the Resources
 * configuration in place. getCountry reads the system configuration first, so an in-app language
 * change does not normally alter the region it returns.
 */
package com.tg.appcommon.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.welveto.custom.R;

import java.util.Locale;

public class LanguageUtils {
    public final static String LANGUAGE_EN = "";
    public final static String ENGLISH = "";
    public final static String ZH_CN = "";

    /**
     * isZh, isEnglish and isSimChinese compare the whole language string, while isChinese and
     * isEspana only test its prefix.
     */
    public static boolean isZh(Context context) {
        return TextUtils.equals(getLanguage(context),"");
    }

    public static boolean isChinese(Context context) {
        return getLanguage(context).startsWith("");
    }

    public static boolean isEspana(Context context) {
        return getLanguage(context).startsWith("");
    }

    public static boolean isEnglish(Context context) {
        return TextUtils.equals(getLanguage(context),"");
    }

    public static boolean isSimChinese(Context context) {
        return "".equals(getLanguage(context));
    }

    /**
     * The context argument is not used; the value comes from R.string.language through
     * ResourcesUtil.
     */
    public static String getLanguage(Context context) {
        return ResourcesUtil.getString(R.string.language);
    }

    public static void initAppLanguage(Context context, String language) {
        Log.d("lang_trace", Locale.getDefault() + "");
        updateLocaleAndroidN(context, language);
        getTraditionalChineseLocale();
    }


    public static Locale getTraditionalChineseLocale() {
        Log.d("lang_trace", Locale.getDefault().getLanguage() + "");
        return Locale.TRADITIONAL_CHINESE;
    }

    /**
     * Needs API 24 for LocaleList. It sets the process-wide default locale list as well as the
     * configuration's locales, then pushes the configuration into the existing Resources so later
     * lookups there use the new language. The Locale carries only a language, no country.
     */
    @TargetApi(24)
    public static void updateLocaleAndroidN(Context mContext, String language) {
        Resources resources = mContext.getResources();
        Locale locale = new Locale(language);
        Configuration configuration = resources.getConfiguration();
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        mContext.createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Older-API path: it changes only this Resources' configuration and leaves the default locale
     * untouched.
     */
    public static void updateLocaleLegacy(Context mContext, String language) {
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getCountry(Context context){
        String country = null;
        // Uses the system Resources, so the result reflects the device's first locale, falling
        // back to Locale.getDefault() when the list is empty.
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        Locale locale = null;
        if (locales != null && !locales.isEmpty()) {
            locale = locales.get(0);
        }
        if (null == locale){
            locale = Locale.getDefault();
        }
        if (locale != null) {
            country = locale.getCountry();
        }

        if (TextUtils.isEmpty(country))country = "";
        return country;
    }

}
