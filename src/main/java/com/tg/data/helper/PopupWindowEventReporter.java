/*
 * Sends popup-window analytics events that carry the user id, the popup URL and an open or close
 * flag, and rewrites popup URLs to carry an spm parameter. report builds the property map and logs
 * it. In mock mode it stops there; otherwise it hands the map to UmengEventReporter under
 * EVENT_NAME. Mock mode is on when the SP switch is set or when RewardAdMockHelper exposes a true
 * ENABLE_BANNER_MOCK field.
 */
package com.tg.data.helper;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.helper.RewardAdMockHelper;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗事件上报 (event=app-Popup-Window)
 * 参数: userid, url, open(可选), close(可选)
 * <p>
 * mock 模式 (不上传):
 * 1. SP 开关: com.tg.app.SP_POPUP_ENABLE
 * 2. 反射读取 RewardAdMockHelper.ENABLE_BANNER_MOCK
 */
public final class PopupWindowEventReporter {
    public static final String EVENT_NAME = "app-Popup-Window";
    private static final String SP_POPUP_ENABLE = "com.tg.app.SP_POPUP_ENABLE";

    private static final String KEY_URL = "url";
    private static final String KEY_OPEN = "open";
    private static final String KEY_CLOSE = "close";

    public static final String EXTRA_IS_POPUP_EVENT = "extra_is_popup_event";
    public static final String EXTRA_POPUP_TRACK_URL = "extra_popup_track_url";
    public static final String EXTRA_POPUP_RAW_URL = "extra_popup_raw_url";

    private PopupWindowEventReporter() {
    }

    private static boolean isBannerMockEnabled() {
        try {
            // getField finds only public fields and getBoolean(null) needs a static boolean; a
            // missing field or any mismatch throws and counts as false.
            return RewardAdMockHelper.class.getField("ENABLE_BANNER_MOCK").getBoolean(null);
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean isMockMode(Context context) {
        return PreferenceUtil.getBoolean(context, SP_POPUP_ENABLE) || isBannerMockEnabled();
    }

    public static void reportOpen(Context context, String url) {
        // Each of these two wrappers sets exactly one of the open and close flags.
        report(context, url, false, true);
    }

    public static void reportClose(Context context, String url) {
        report(context, url, true, false);
    }

    /**
     * 给跳转 URL 追加 spm={spmName}，已有的 spm、open、close 参数先移除。
     * 解析失败时用正则移除已有的 spm 后直接拼接。
     */
    @NonNull
    public static String buildUrlWithSpm(@Nullable String url, @Nullable String spmName) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        if (StringUtils.isEmpty(spmName)) {
            // With no spmName the URL comes back unchanged, keeping any spm, open or close it
            // already has.
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon().clearQuery();
            // Rebuilding from a cleared query keeps the other keys and their repeated values in
            // their original order.
            for (String key : uri.getQueryParameterNames()) {
                if ("open".equals(key) || "close".equals(key) || "spm".equals(key)) {
                    continue;
                }
                for (String value : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
            builder.appendQueryParameter("spm", spmName);
            return builder.build().toString();
        } catch (Throwable t) {
            // Reached, for example, when getQueryParameterNames throws on a non-hierarchical URI.
            // Only spm is stripped here, so open and close stay; the regexes turn "x?spm=a&b=2"
            // into "x?b=2", and "&spm=home" is then appended.
            String cleanUrl = url.replaceAll("([?&])spm=[^&]*&?", "$1")
                    .replaceAll("[?&]$", "");
            String separator = cleanUrl.contains("?") ? "&" : "?";
            return cleanUrl + separator + "spm=" + spmName;
        }
    }

    public static void report(Context context, String url, boolean isClose, boolean isOpen) {
        // A null context falls back to the global application, so report can be called without
        // one.
        Context appContext = context != null ? context.getApplicationContext()
                : GlobalApplicationContext.application();

        // The user id is sent as text, so a stored int 123 becomes "123".
        String userId = String.valueOf(PreferenceUtil.getInt(appContext, "pre_user_id"));
        String safeUrl = StringUtils.isEmpty(url) ? "" : url;

        Map<String, Object> map = new HashMap<>();
        map.put("userid", userId);
        map.put(KEY_URL, safeUrl);
        // Both flags can be set when report is called directly; the log shows null for a flag that
        // was left out.
        if (isClose) {
            map.put(KEY_CLOSE, "1");
        }
        if (isOpen) {
            map.put(KEY_OPEN, "1");
        }

        TGLog.i(EVENT_NAME, "[report] event=" + EVENT_NAME
                + ", userid=" + userId
                + ", url=" + safeUrl
                + ", close=" + map.get(KEY_CLOSE)
                + ", open=" + map.get(KEY_OPEN));

        // Mock mode returns after logging, so nothing reaches UmengEventReporter.
        if (isMockMode(appContext)) {
            TGLog.i(EVENT_NAME, "[mock-skip-upload] event=" + EVENT_NAME
                    + ", properties=" + map);
            return;
        }

        UmengEventReporter.getInstance().reportMapEvent(EVENT_NAME, map);
    }
}
