package com.tg.app.util;

import android.content.Context;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.core.trouble.shooting.logging.EventsLogging;
import com.tg.appcommon.android.TGLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * App-level logging: debug output, analytics events and log uploads.
 */
public final class LogUtils {
    private static final String TAG = "LogUtils";
    private static final String CLICK_EVENT_PREFIX = "TG_Event_Click_";

    private LogUtils() {
    }

    public static void d(String msg) {
        TGLog.d(TAG, msg);
    }

    public static void d(String format, Object... args) {
        TGLog.d(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        TGLog.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    /** A key-value analytics event: key is the event id, value its label. */
    public static void matTrackCustomKVEvent(Context context, String key, String value) {
        TGLog.matTrackCustomKVEvent(context, key, value);
    }

    /** The start of a timed analytics flow (a bind step and so on), reported as a "_begin" event. */
    public static void trackCustomBeginKVEvent(Context context, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("step", value);
        MobclickAgent.onEventObject(context != null ? context : GlobalApplicationContext.application(), key + "_begin", map);
        TGLog.d(TAG, "trackCustomBeginKVEvent " + key + " " + value);
    }

    /** A click on a named element of a page: the event id is built from the page, the element is the label. */
    public static void onEventClickByName(String page, String name) {
        MobclickAgent.onEvent(GlobalApplicationContext.application(), CLICK_EVENT_PREFIX + page, name);
        TGLog.d(TAG, "onEventClickByName " + page + " " + name);
    }

    public static void uploadLog(HashMap<String, String> params) {
        BizLogWrapper.uploadLog(params);
    }

    /** Uploads a user action; the callback, when given, hears the result. */
    public static void uploadLog(HashMap<String, String> params, EventsLogging.UploadCallback callback) {
        if (callback != null) {
            EventsLogging.INSTANCE.setUploadCallback(callback);
        }
        BizLogWrapper.uploadLog(params);
    }

    public static void uploadLogN(String title, String detail) {
        BizLogWrapper.uploadLogN(title, detail);
    }

    public static void uploadLogE(String title, String detail) {
        BizLogWrapper.uploadLogE(title, detail);
    }
}
