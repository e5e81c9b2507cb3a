package com.tg.appcommon.android;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.functions.Function0;

/**
 * App log: writes through android.util.Log. Levels follow the log writer's scale
 * (0 verbose, 1 debug, 2 info, 3 warning, 4 error); a line is written when its level is at least
 * the current level, or always while debug is on. Messages with arguments are formatted with
 * String.format.
 */
public class TGLog {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static final String DEFAULT_TAG = "TGLog";

    private static volatile boolean debug = false;
    private static volatile int logLevel = LEVEL_DEBUG;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setLogLevel(Context context, int level) {
        logLevel = level;
    }

    private static boolean enabled(int level) {
        return debug || level >= logLevel;
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    public static void v(String tag, String msg, Object... args) {
        if (enabled(LEVEL_VERBOSE)) {
            Log.v(tag, format(msg, args));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        if (enabled(LEVEL_DEBUG)) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        if (enabled(LEVEL_INFO)) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg, Object... args) {
        if (enabled(LEVEL_WARNING)) {
            Log.w(tag, format(msg, args));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled(LEVEL_WARNING)) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** Logs the calling method (class.method:line) with an optional note. */
    public static void trace() {
        trace("");
    }

    public static void trace(String msg) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = null;
        for (StackTraceElement element : stack) {
            String cls = element.getClassName();
            if (!cls.equals(TGLog.class.getName()) && !cls.startsWith("java.lang.Thread")
                    && !cls.startsWith("dalvik.") && !cls.equals("com.tg.icam.appcommon.android.TGLog")) {
                caller = element;
                break;
            }
        }
        String where = caller == null ? "" : caller.getClassName() + "." + caller.getMethodName()
                + ":" + caller.getLineNumber();
        i("TGTrace", "[trace] " + where + " " + msg);
    }

    /** Logs an error when the condition does not hold; the message is built only then. */
    public static boolean assertTrue(String tag, String name, boolean condition, Function0<String> message) {
        if (!condition) {
            e(tag, "[assert] " + name + " failed: " + (message == null ? "" : message.invoke()));
        }
        return condition;
    }

    /** Custom key-value event; no analytics service is linked, so the event is logged. */
    public static void matTrackCustomKVEvent(Context context, String eventId, String value) {
        i("TGEvent", eventId + " = " + value);
    }
}
