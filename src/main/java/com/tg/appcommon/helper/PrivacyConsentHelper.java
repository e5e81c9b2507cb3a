/*
 * Stores and reads the user's privacy consent in preferences on the application context. Granting
 * sets both pre_protocol and pre_protocol_agree, but the check reads only pre_protocol, and a null
 * context counts as not agreed.
 */
package com.tg.appcommon.helper;

import android.content.Context;

import com.brirolin.base.toolkit.PreferenceUtil;

public final class PrivacyConsentHelper {

    public static void grantPrivacyConsent(Context context) {
        if (context == null) {
            return;
        }

        Context appContext = context.getApplicationContext();
        PreferenceUtil.setBoolean(appContext, "pre_protocol", true);
        PreferenceUtil.setBoolean(appContext, "pre_protocol_agree", true);
    }

    public static boolean isPrivacyAgreed(Context context) {
        if (context == null) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        return PreferenceUtil.getBoolean(appContext, "pre_protocol");
    }
}
