package com.brirolin.base.toolkit;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.Locale;

/**
 * Phone maker checks and waking the screen.
 */
public class PhoneUtils {

    private static String brand() {
        String s = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER) + " " + (Build.BRAND == null ? "" : Build.BRAND);
        return s.toLowerCase(Locale.ROOT);
    }

    public static boolean isMi() {
        String b = brand();
        return b.contains("xiaomi") || b.contains("redmi");
    }

    public static boolean isHW() {
        String b = brand();
        return b.contains("huawei") || b.contains("honor");
    }

    public static boolean isOppo() {
        String b = brand();
        return b.contains("oppo") || b.contains("realme") || b.contains("oneplus");
    }

    public static boolean isVivo() {
        return brand().contains("vivo");
    }

    /** Turns the screen on briefly, e.g. for an incoming call while the app is in the background. */
    @SuppressWarnings("deprecation")
    public static void requestScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isInteractive()) {
            return;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:screenOn");
        lock.acquire(10_000L);
    }
}
