/*
 * Sends add-device analytics events through Umeng's MobclickAgent using the application context,
 * with event ids built from a prefix, "add_device_" and the type.
 */
package com.tg.app.activity.device.add;

import com.tg.appcommon.android.TGApplicationBase;
import com.umeng.analytics.MobclickAgent;

public class AddDeviceReportHelper {

    public static final String KEY_NAME = "add_device_";

    public static void onEventClickByName(String type, String mode) {
        MobclickAgent.onEvent(TGApplicationBase.getInstance().getApplicationContext(), "TG_Event_Click_" + KEY_NAME + type, mode);
    }

    /**
     * Example: type "ap", mode "scan", time 3000 sends event "TG_Event_Times_add_device_ap" with
     * value "scan_3000".
     */
    public static void onEventLongTimeByName(String type, String mode, long time) {
        MobclickAgent.onEvent(TGApplicationBase.getInstance().getApplicationContext(), "TG_Event_Times_" + KEY_NAME + type, mode + "_" + String.valueOf(time));
    }
}
