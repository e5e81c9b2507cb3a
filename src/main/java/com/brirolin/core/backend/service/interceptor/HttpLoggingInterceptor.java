package com.brirolin.core.backend.service.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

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

    private static final int CACHE_SIZE = 200;
    private static final LinkedList<String> cached = new LinkedList<>();

    /** The requests kept while enableCache is on, newest first. */
    public static synchronized List<String> getCached() {
        return new ArrayList<>(cached);
    }

    private static synchronized void cache(String line) {
        if (!enableCache) {
            return;
        }
        cached.addFirst(line);
        if (cached.size() > CACHE_SIZE) {
            cached.removeLast();
        }
    }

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
            if (enableLogging) {
                TGLog.i(TAG, line);
            }
            cache(line);
            return response;
        } catch (IOException e) {
            String line = request.method() + " " + request.url() + " failed: " + e;
            if (enableLogging) {
                TGLog.i(TAG, line);
            }
            cache(line);
            throw e;
        }
    }
}
