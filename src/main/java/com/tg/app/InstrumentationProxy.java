package com.tg.app;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.appcommon.android.TGLog;

import java.util.List;
import java.util.Locale;

/**
 * Installed by TGSdkHelper.hookStartActivity in place of the process Instrumentation. Every
 * activity start passes through execStartActivity; starts of quick apps (their schemes, or landing
 * pages on the blocked domains) are dropped, by default only when an ad screen asks for them.
 * The global config (TGGlobalConfigHelper) holds the switches and lists.
 */
public class InstrumentationProxy extends Instrumentation {
    private static final String TAG = "InstrumentationProxy";

    public final Instrumentation base;

    public InstrumentationProxy(Instrumentation base) {
        this.base = base;
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        if (shouldBlock(who, intent)) {
            TGLog.i(TAG, "[execStartActivity] blocked quick app start: " + intent + " from " + who);
            return null;
        }
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public Context getContext() {
        return base.getContext();
    }

    @Override
    public Context getTargetContext() {
        return base.getTargetContext();
    }

    public static boolean shouldBlock(Context who, Intent intent) {
        TGGlobalConfigHelper config = TGGlobalConfigHelper.getInstance();
        if (intent == null || intent.getData() == null || !config.isQuickAppBlockEnabled()) {
            return false;
        }
        if (config.isQuickAppBlockOnlyAdActivity() && !isAdScreen(who, config.getQuickAppAdActivityClassKeywords())) {
            return false;
        }
        Uri data = intent.getData();
        String scheme = lower(data.getScheme());
        if (contains(config.getQuickAppSchemes(), scheme)) {
            return true;
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        String host = lower(data.getHost());
        return matchesDomain(config.getQuickAppLandingPageDomainBlocklist(), host)
                && !matchesDomain(config.getQuickAppLandingPageDomainAllowlist(), host);
    }

    private static boolean isAdScreen(Context who, List<String> keywords) {
        if (who == null || keywords == null) {
            return false;
        }
        String name = who.getClass().getName().toLowerCase(Locale.ROOT);
        for (String keyword : keywords) {
            if (keyword != null && !keyword.isEmpty() && name.contains(keyword.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(List<String> values, String value) {
        if (values == null || value.isEmpty()) {
            return false;
        }
        for (String v : values) {
            if (value.equals(lower(v))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A domain matches itself and its subdomains.
     */
    private static boolean matchesDomain(List<String> domains, String host) {
        if (domains == null || host.isEmpty()) {
            return false;
        }
        for (String domain : domains) {
            String d = lower(domain);
            if (!d.isEmpty() && (host.equals(d) || host.endsWith("." + d))) {
                return true;
            }
        }
        return false;
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
