package com.tg.network.http;

import com.tg.appcommon.android.DateUtil;
import com.tg.network.socket.http.TGHttp;

import java.util.TimeZone;

/**
 * Reports the phone's time zone to the backend, for a device being added or for the user.
 */
public class TimeZoneUtils {

    public static void setTimezone(String deviceId) {
        BriroLinHttp.setTimezone(deviceId);
    }

    public static void setUserTimezone() {
        TGHttp.setUserTimezone(DateUtil.getTimeZone(), TimeZone.getDefault().getID());
    }
}
