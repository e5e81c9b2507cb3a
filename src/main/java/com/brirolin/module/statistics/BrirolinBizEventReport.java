package com.brirolin.module.statistics;

import android.content.Context;

import com.brirolin.iot.core.data.statistics.Statistics;

/**
 * Business events (page views, clicks, measured values) sent through the app's statistics.
 */
public class BrirolinBizEventReport {
    public static final String TYPE = "client_biz_event";

    public static void reportEvent(Context context, String event) {
        Statistics.INSTANCE.create(TYPE, event).enqueue();
    }

    public static void reportValue(Context context, String event, int value) {
        Statistics.INSTANCE.create(TYPE, event).param("value", value).enqueue();
    }
}
