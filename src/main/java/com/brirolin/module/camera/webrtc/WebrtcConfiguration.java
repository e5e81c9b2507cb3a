/*
 * Holds process-wide WebRTC settings: a native-logging flag persisted in private SharedPreferences
 * and a command chunk size kept only in memory. initialize needs a Context and loads once, and
 * later calls are ignored. The flag is saved on change only after initialize has run.
 */
package com.brirolin.module.camera.webrtc;

import android.content.Context;
import android.content.SharedPreferences;

public final class WebrtcConfiguration {
    public static final int DEFAULT_COMMAND_CHUNK_SIZE = 10 * 1024;
    public static final int MAX_COMMAND_CHUNK_SIZE = 50 * 1024;
    public static final int COMMAND_CHUNK_SIZE_NO_CHUNKING = -1;
    public static SharedPreferences preferences;
    public static volatile boolean nativeLoggingEnabled;
    public static volatile int commandChunkSize = DEFAULT_COMMAND_CHUNK_SIZE;

    public static synchronized void initialize(Context context) {
        if (null != preferences) {
            return;
        }

        preferences = context.getApplicationContext()
                .getSharedPreferences("webrtc_configuration", Context.MODE_PRIVATE);
        // Loading replaces any value set earlier through setNativeLoggingEnabled before
        // initialization.
        nativeLoggingEnabled = preferences.getBoolean("native_logging_enabled", false);
    }

    public static boolean isNativeLoggingEnabled() {
        return nativeLoggingEnabled;
    }

    public static int getCommandChunkSize() {
        return commandChunkSize;
    }

    public static synchronized void setNativeLoggingEnabled(boolean enabled) {
        nativeLoggingEnabled = enabled;
        // Before initialize, the change lives only in memory.
        if (null != preferences) {
            preferences.edit()
                    .putBoolean("native_logging_enabled", enabled)
                    .apply();
        }
    }

    public static void setCommandChunkSize(int bytes) {
        // Accepts -1 or 1 to 51200. For example, 10240 passes, 0 and 60000 throw, and -1 matches
        // COMMAND_CHUNK_SIZE_NO_CHUNKING.
        if (bytes != COMMAND_CHUNK_SIZE_NO_CHUNKING && (bytes <= 0 || bytes > MAX_COMMAND_CHUNK_SIZE)) {
            throw new IllegalArgumentException("commandChunkSize must be -1 or between 1 and "
                    + MAX_COMMAND_CHUNK_SIZE + " bytes");
        }
        commandChunkSize = bytes;
    }
}
