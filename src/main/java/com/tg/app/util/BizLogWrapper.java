package com.tg.app.util;

import android.os.SystemClock;

import com.brirolin.core.trouble.shooting.logging.EventsLogging;
import com.brirolin.core.trouble.shooting.logging.LiveTimeLogging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Business log entry point. Titled messages (uploadLogN / uploadLogE) go to the exception report
 * logger; timed events (uploadEventStart / uploadEventEnd) and plain maps go to the user action
 * logger.
 */
public final class BizLogWrapper {

    /** A logger that the wrapper hands its uploads to. */
    public interface BizLogger {
        void uploadLogN(String key, String value);

        void uploadLogE(String key, String value);

        void uploadLog(HashMap<String, String> params);
    }

    private static final BizLogger reportLogger = LiveTimeLogging.INSTANCE;
    private static final BizLogger eventLogger = EventsLogging.INSTANCE;

    /** Start time (elapsed ms) of each open event, by key. */
    private static final Map<String, Long> eventStarts = new ConcurrentHashMap<>();

    private BizLogWrapper() {
    }

    public static void uploadLogN(String key, String value) {
        reportLogger.uploadLogN(key, value);
    }

    public static void uploadLogE(String key, String value) {
        reportLogger.uploadLogE(key, value);
    }

    public static void uploadLog(HashMap<String, String> params) {
        eventLogger.uploadLog(params);
    }

    /** Marks the start of an event; a later uploadEventEnd with the same key reports its duration. */
    public static void uploadEventStart(String eventKey) {
        eventStarts.put(eventKey, SystemClock.elapsedRealtime());
    }

    /**
     * Reports the end of an event with its parameters. The duration is added only when the event
     * was started before.
     */
    public static void uploadEventEnd(String eventKey, HashMap<String, String> params) {
        HashMap<String, String> map = params != null ? new HashMap<>(params) : new HashMap<>();
        map.put("event", eventKey);
        Long start = eventStarts.remove(eventKey);
        if (start != null) {
            map.put("duration", (SystemClock.elapsedRealtime() - start) + "ms");
        }
        eventLogger.uploadLog(map);
    }
}
