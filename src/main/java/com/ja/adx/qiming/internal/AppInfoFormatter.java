package com.ja.adx.qiming.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ja.adx.qiming.R;
import com.ja.adx.qiming.biz.entity.AdAppInfo;

/**
 * The line of facts that a download ad must show about its app: name, version, developer and
 * update time, each left out when the ad does not give it.
 */
final class AppInfoFormatter {

    private AppInfoFormatter() {
    }

    static String format(Context context, AdAppInfo info, boolean oneLine) {
        StringBuilder text = new StringBuilder();
        append(text, context.getString(R.string.qiming_app_name), info.getAppName(), oneLine);
        append(text, context.getString(R.string.qiming_app_version), info.getAppVersion(), oneLine);
        append(text, context.getString(R.string.qiming_app_developer), info.getAdvertiserName(), oneLine);
        append(text, context.getString(R.string.qiming_app_updated), info.getAppUpdateTime(), oneLine);
        return text.toString();
    }

    private static void append(StringBuilder text, String label, String value, boolean oneLine) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (text.length() > 0) {
            text.append(oneLine ? " | " : "\n");
        }
        text.append(label).append(value);
    }
}
