/*
 * Reads and writes a debug preconnection count in private SharedPreferences, always keeping it
 * between 0 and MAX_COUNT.
 */
package com.tg.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreconnectionDebugSettings {
    public static final String PREFS_NAME = "preconnection_debug";
    public static final String KEY_COUNT = "count";
    public static final int DEFAULT_COUNT = 7;
    public static final int MAX_COUNT = 7;

    public static int getCount(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = preferences.getInt(KEY_COUNT, DEFAULT_COUNT);
        // A stored 9 reads as 7 and a stored -2 reads as the default of 7.
        return count >= 0 ? Math.min(count, MAX_COUNT) : DEFAULT_COUNT;
    }

    /**
     * Rejects out-of-range values without writing anything. Otherwise it returns the result of the
     * synchronous commit.
     */
    public static boolean saveCount(Context context, int count) {
        if (count < 0 || count > MAX_COUNT) {
            return false;
        }
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_COUNT, count)
                .commit();
    }
}
