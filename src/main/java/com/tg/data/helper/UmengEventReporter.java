/*
 * Sends analytics events to Umeng through MobclickAgent.onEventObject with the application
 * context, then logs what was sent. One shared instance is created lazily. Each report method
 * builds a fresh map of attributes and passes the event type as the event name. The map holds
 * click_event plus a user id, uuid or source as the method needs. Only the cloud service report
 * renames the event type before sending.
 */
package com.tg.data.helper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public final class UmengEventReporter {
    public static final String KEY_FROM = "from";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_CLICK_EVENT = "click_event";

    private final String TAG = "UMLogEvent";
    /**
     * volatile together with the second null check inside the lock lets getInstance create only
     * one instance even when threads race, while calls after creation skip the lock.
     */
    private static volatile UmengEventReporter sInstance;

    private UmengEventReporter() {

    }

    @NonNull
    public static UmengEventReporter getInstance() {
        if (sInstance == null) {
            synchronized (UmengEventReporter.class) {
                if (sInstance == null) {
                    sInstance = new UmengEventReporter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps a cloud service event type to the event name that is reported.
     *
     * @param eventType eventType
     * @return the event type to report
     */
    @NonNull
    private String resolveCloudServiceReportEventType(@NonNull String eventType) {
        // Event types other than the two checked below are sent unchanged.
        String reportEventType = eventType;
        if ("CLOUD_SERVICE_OUTDOOR_SECURITY".equals(eventType)) {
            reportEventType = "device-service-outdoor-security";
        } else if ("CLOUD_SERVICE_HIGHLIGHT".equals(eventType)) {
            reportEventType = "device-service-highlight";
        }
        return reportEventType;
    }

    /**
     * Attaches click_event and userid attributes to an event sent under the given event type.
     */
    public void reportUserIdEvent(@NonNull String eventType, @NonNull String clickEvent, @NonNull String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CLICK_EVENT, clickEvent);
        map.put(KEY_USER_ID, userId);
        MobclickAgent.onEventObject(GlobalApplicationContext.application(), eventType, map);

        TGLog.d(TAG, "reportUserIdEvent eventType = " + eventType);
        TGLog.d(TAG, "reportUserIdEvent clickEvent = " + clickEvent);
        TGLog.d(TAG, "reportUserIdEvent userId = " + userId);
    }

    /**
     * The map carries click_event only; eventType becomes the event name.
     */
    public void reportClickEvent(@NonNull String eventType, @NonNull String clickEvent) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CLICK_EVENT, clickEvent);
        MobclickAgent.onEventObject(GlobalApplicationContext.application(), eventType, map);

        TGLog.d(TAG, "reportClickEvent eventType = " + eventType);
        TGLog.d(TAG, "reportClickEvent clickEvent = " + clickEvent);
    }

    /**
     * Works like reportUserIdEvent, but carries the device uuid under the uuid key.
     */
    public void reportUuidEvent(@NonNull String eventType, @NonNull String clickEvent, @NonNull String uuid) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CLICK_EVENT, clickEvent);
        map.put(KEY_UUID, uuid);
        MobclickAgent.onEventObject(GlobalApplicationContext.application(), eventType, map);

        TGLog.d(TAG, "reportUuidEvent clickEvent = " + clickEvent);
        TGLog.d(TAG, "reportUuidEvent eventType = " + eventType);
        TGLog.d(TAG, "reportUuidEvent uuid = " + uuid);
    }

    /**
     * Carries click_event, from and uuid. The event name sent may differ from eventType:
     * CLOUD_SERVICE_HIGHLIGHT goes out as device-service-highlight, and both names are logged.
     */
    public void reportCloudServiceEvent(@NonNull String eventType, @NonNull String clickEvent, @NonNull String from, @NonNull String uuid) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CLICK_EVENT, clickEvent);
        map.put(KEY_FROM, from);
        map.put(KEY_UUID, uuid);

        String reportEventType = resolveCloudServiceReportEventType(eventType);
        MobclickAgent.onEventObject(GlobalApplicationContext.application(), reportEventType, map);

        TGLog.d(TAG, "reportCloudServiceEvent clickEvent = " + clickEvent);
        TGLog.d(TAG, "reportCloudServiceEvent eventType = " + eventType);
        TGLog.d(TAG, "reportCloudServiceEvent reportEventType = " + reportEventType);
        TGLog.d(TAG, "reportCloudServiceEvent uuid = " + uuid);
        TGLog.d(TAG, "reportCloudServiceEvent from = " + from);
    }

    /**
     * @see MobclickAgent#onEventObject(android.content.Context, String, Map)
     */
    public void reportMapEvent(@NonNull String eventType, @NonNull Map<String, Object> map) {
        // The caller's map is passed on as the attributes, with nothing added.
        MobclickAgent.onEventObject(GlobalApplicationContext.application(), eventType, map);

        TGLog.d(TAG, "reportMapEvent eventType = " + eventType);
        // The map is turned into JSON only for this log line, after the event has been sent.
        TGLog.d(TAG, "reportMapEvent clickEvent = " + new Gson().toJson(map));
    }
}
