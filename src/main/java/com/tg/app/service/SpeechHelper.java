package com.tg.app.service;

import android.content.Context;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.tg.appcommon.android.TGLog;

/**
 * Starts the iFlytek speech engine once per process, before {@code TtsHelper} creates its
 * synthesizer (the custom alarm / pet sound pages turn typed text into a standard voice).
 * Later calls do nothing.
 */
public final class SpeechHelper {
    private static final String TAG = "SpeechHelper";
    private static volatile boolean created;

    private SpeechHelper() {
    }

    public static void createUtility(Context context, String appId) {
        if (created || context == null) {
            return;
        }
        synchronized (SpeechHelper.class) {
            if (created) {
                return;
            }
            try {
                SpeechUtility.createUtility(context.getApplicationContext(), SpeechConstant.APPID + "=" + appId);
                created = true;
            } catch (Throwable e) {
                // A missing native engine must not take the settings page down: speech is optional.
                TGLog.i(TAG, "createUtility failed: " + e);
            }
        }
    }
}
