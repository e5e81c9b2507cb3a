// Stand-in for Tencent COS's SharePreferenceUtils (not served by Maven Central): a small string
// store kept in the app's SharedPreferences.
package com.tencent.cos.xml.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    private static final String PREFS = "cos_share_preference";
    private static SharePreferenceUtils instance;

    private final SharedPreferences prefs;

    private SharePreferenceUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceUtils instance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public boolean updateValue(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
