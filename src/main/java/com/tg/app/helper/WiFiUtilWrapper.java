/*
 * Checks that location services and Wi-Fi are on, opening a settings dialog for the first one
 * found off.
 */
package com.tg.app.helper;

import android.content.Context;

import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.TGWifiUtil;

public class WiFiUtilWrapper {

    public static boolean checkWifiAndLocation(Context context) {
        // Location is checked first, so at most one dialog opens per call.
        if (!WiFiScanManager.scanner().isLocationEnabled(context)) {
            DialogUtil.openGpsService(context);
            return false;
        } else if (!TGWifiUtil.isWifiEnable(context)) {
            DialogUtil.openWifi(context);
            return false;
        }
        return true;
    }
}
