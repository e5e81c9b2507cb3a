package com.tg.appcommon.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.module.log.XLogProxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * App log: writes through android.util.Log and appends each line to the day's file
 * (app__yyyyMMdd.xlog) in the log folder that XLogProxy exports. Levels follow the log writer's scale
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
    private static File logFile;
    private static Writer logWriter;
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
            String line = format(msg, args);
            Log.v(tag, line);
            toFile("V", tag, line);
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        if (enabled(LEVEL_DEBUG)) {
            String line = format(msg, args);
            Log.d(tag, line);
            toFile("D", tag, line);
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        if (enabled(LEVEL_INFO)) {
            String line = format(msg, args);
            Log.i(tag, line);
            toFile("I", tag, line);
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg, Object... args) {
        if (enabled(LEVEL_WARNING)) {
            String line = format(msg, args);
            Log.w(tag, line);
            toFile("W", tag, line);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled(LEVEL_WARNING)) {
            Log.w(tag, msg, tr);
            toFile("W", tag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        String line = format(msg, args);
        Log.e(tag, line);
        toFile("E", tag, line);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        toFile("E", tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    /** Appends the line to the log folder of the running application; lines before it is set are only in Log. */
    private static synchronized void toFile(String level, String tag, String msg) {
        Application app = GlobalApplicationContext.application();
        if (app == null) {
            return;
        }
        Date now = new Date();
        File file = new File(XLogProxy.logDir(app), "app__" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
        try {
            if (!file.equals(logFile) || !file.exists()) {
                if (logWriter != null) {
                    logWriter.close();
                }
                logWriter = null;
                file.getParentFile().mkdirs();
                logWriter = new FileWriter(file, true);
                logFile = file;
            }
            logWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + level + "/" + tag + ": " + msg + "\n");
            logWriter.flush();
        } catch (IOException e) {
            logFile = null;
            Log.w(DEFAULT_TAG, "log file " + file + ": " + e);
        }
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
