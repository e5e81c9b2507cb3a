/*
 * Sends debug text to the Android log only while debugEnabled is true; that flag starts from the
 * default config's debugMode when the class loads.
 */
package com.ja.adx.qiming.internal;

import android.util.Log;

public abstract class DebugLog {
    public static boolean debugEnabled = ConfigManager.getDefaultConfig().debugMode;

    public static void logDebug(String text) {
        if (debugEnabled) {
            Log.d("DKPlayer", text);
        }
    }
}
