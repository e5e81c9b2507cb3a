package com.tg.appcommon.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/**
 * Keeps the app's text scale at the system font scale as it changes, and applies the
 * application's display metrics to each activity as it is created, so dp and sp sizes stay the
 * same across the app's screens.
 */
public class DensityUtils {
    private static float sScaledDensity;

    public static void setDensity(Application application) {
        final DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        sScaledDensity = appMetrics.scaledDensity;
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                if (newConfig.fontScale > 0) {
                    sScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                DisplayMetrics m = activity.getResources().getDisplayMetrics();
                m.density = appMetrics.density;
                m.densityDpi = appMetrics.densityDpi;
                m.scaledDensity = sScaledDensity;
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }
}
