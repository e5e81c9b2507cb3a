/*
 * Reads the app's manifest meta-data to decide which vendor push services are configured and to
 * look up channel ids. Each isXxxEnable method fetches the meta-data bundle and requires its keys
 * to be non-empty through isEmpty, while getBundleValue reads a single string with a default.
 */
package com.tg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class PushUtils {

    public static boolean isHuaweiEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        return !isEmpty(bundle, "com.huawei.hms.client.appid");
    }

    public static boolean isHonorEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        return !isEmpty(bundle, "com.hihonor.push.app_id");
    }

    public static boolean isMiEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        // Both keys must be present and non-empty; either one missing disables this vendor.
        return !isEmpty(bundle, "com.mi.push.api_id")
                && !isEmpty(bundle, "com.mi.push.app_key");
    }

    public static boolean isOppoEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        return !isEmpty(bundle, "com.oppo.push.apikey")
                && !isEmpty(bundle, "com.oppo.push.appsecret");
    }

    public static boolean isVivoEnable(Context context) {
        Bundle bundle = getApplicationBundle(context);
        return !isEmpty(bundle, "com.vivo.push.app_id")
                && !isEmpty(bundle, "com.vivo.push.api_key");
    }

    /**
     * Returns null when the app has no meta-data or the package lookup fails; isEmpty then treats
     * every key as missing.
     */
    public static Bundle getApplicationBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the trimmed value. It falls back to the default when the app has no meta-data
     * bundle, the key is absent, the value is not a string, or the lookup fails.
     */
    public static String getBundleValue(Context context, String key, String defalue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String value = info.metaData.getString(key, defalue);
                return value != null ? value.trim() : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defalue;
    }

    /**
     * Strips every "oppo_" and "mi_" occurrence from string values before testing, so a value made
     * only of those markers, such as "mi_", counts as empty. Non-string values such as numbers are
     * converted with String.valueOf and therefore never count as empty.
     */
    private static boolean isEmpty(Bundle bundle, String key) {
        if (bundle == null) {
            return true;
        }
        Object object = bundle.get(key);
        if (object == null) {
            return true;
        }
        String value;
        if (object instanceof String) {
            value = ((String) object).replace("oppo_", "");
            value = value.replace("mi_", "");
        } else {
            value = String.valueOf(object);
        }
        return android.text.TextUtils.isEmpty(value);
    }
}
