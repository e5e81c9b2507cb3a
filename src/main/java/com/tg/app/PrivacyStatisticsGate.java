package com.tg.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.iot.core.data.statistics.Reporter;
import com.brirolin.iot.core.data.statistics.Request;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.appcommon.helper.PrivacyConsentHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps the existing statistics reporter in a filter that drops requests until consent, and turns
 * the global enabled flag on or off to match. install wraps only once; onUserAgreed installs if
 * needed and then sets consent to true.
 */
public final class PrivacyStatisticsGate {
    public static boolean installed = false;
    /**
     * Volatile because enqueue reads it without taking the class lock.
     */
    public static volatile boolean privacyAgreed = false;

    /**
     * Stored consent is read only on the first install; later calls reuse the cached value.
     */
    public static synchronized void install(@NonNull Context context) {
        if (!installed) {
            privacyAgreed = PrivacyConsentHelper.isPrivacyAgreed(context.getApplicationContext());
            Statistics.INSTANCE.setReporter(new FilteredReporter(Statistics.INSTANCE.getReporter()));
            installed = true;
        }
        Statistics.INSTANCE.setEnabled(privacyAgreed);
    }

    public static synchronized void onUserAgreed(@NonNull Context context) {
        install(context);
        privacyAgreed = true;
        Statistics.INSTANCE.setEnabled(true);
    }

    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public static final class FilteredReporter implements Reporter {
        public final Reporter delegate;

        public FilteredReporter(Reporter delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueue(@NotNull Request request) {
            // Requests sent before consent are dropped, not buffered.
            if (!isPrivacyAgreed()) {
                return;
            }
            this.delegate.enqueue(request);
        }
    }
}
