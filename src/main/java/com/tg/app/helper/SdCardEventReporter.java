/*
 * Sends SD-card-related user actions to analytics as one event name. Each event carries an action
 * name and the device uuid.
 */
package com.tg.app.helper;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.UmengEventReporter;

public final class SdCardEventReporter {
    public static final String EVENT_NAME = "device-sdcard-event";

    /**
     * Action names passed as the name argument of report.
     */
    public static final String NO_CARD_CLICK_SOLUTION = "no_card_click_solution";
    public static final String NO_CARD_CLICK_REDETECT = "no_card_click_redetect";
    public static final String NO_CARD_CLICK_UPGRADE = "no_card_click_upgrade";
    public static final String STORAGE_CLICK_UPGRADE = "storage_click_upgrade";
    public static final String AI_TAG_CLICK = "ai_tag_click";
    public static final String AI_POPUP_CLICK_OPEN = "ai_popup_click_open";

    public static void report(@Nullable DeviceItem deviceItem, @Nullable String name) {
        // Missing device, uuid or action name drops the event silently rather than sending partial
        // data.
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.uuid) || TextUtils.isEmpty(name)) {
            return;
        }

        UmengEventReporter.getInstance().reportUuidEvent(EVENT_NAME, name, deviceItem.uuid);
    }
}
