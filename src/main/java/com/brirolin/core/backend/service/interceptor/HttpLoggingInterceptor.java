package com.brirolin.core.backend.service.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each backend request with its status and duration. enableCache is the developer switch
 * (kept in preferences); enableLogging turns on the log lines.
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLoggingInterceptor";
    private static final String SP_SWITCH = "com.brirolin.core.http_intercept_switch";

    public static boolean enableLogging = false;
    public static boolean enableCache = false;
    /** While enableCache is on, the latest request lines (newest last) for the debugging HTTP list. */
    public static final List<String> cachedRecords = new CopyOnWriteArrayList<>();
    private static final int MAX_CACHED_RECORDS = 200;

    public static void updateSwitch(Context context, boolean enable) {
        enableCache = enable;
        PreferenceUtil.setBoolean(context, SP_SWITCH, enable);
    }

    public static void restoreSwitch(Context context) {
        enableCache = PreferenceUtil.getBoolean(context, SP_SWITCH, false);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if (!enableLogging && !enableCache) {
            return chain.proceed(request);
        }
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            String line = request.method() + " " + request.url() + " -> " + response.code() + " (" + (System.currentTimeMillis() - start) + " ms)";
            TGLog.i(TAG, line);
            cache(line);
            return response;
        } catch (IOException e) {
            String line = request.method() + " " + request.url() + " failed: " + e;
            TGLog.i(TAG, line);
            cache(line);
            throw e;
        }
    }

    private static void cache(String line) {
        if (!enableCache) {
            return;
        }
        cachedRecords.add(line);
        while (cachedRecords.size() > MAX_CACHED_RECORDS) {
            cachedRecords.remove(0);
        }
    }
}
