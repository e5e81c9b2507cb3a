package com.tg.network.http;

import com.welveto.custom.config.ApiUrl;
import com.tg.appcommon.android.DateUtil;
import com.tg.appcommon.android.PreferenceUtil;
import com.tg.appcommon.android.TGApplicationBase;

import com.tg.network.socket.http.TGHttp;

import java.util.TimeZone;

public class BriroLinHttp {
    /**
     * Saves the host under pre_sever_url so the next BriroLinConfig.init reads it back instead of the
     * built-in default.
     */
    public static void setHost(String host) {
        ApiUrl.TG_HOST = host;

        PreferenceUtil.setString(TGApplicationBase.getApplication(), "pre_sever_url", ApiUrl.TG_HOST);
    }

    public static void setTimezone(String time) {
        String timezone = TimeZone.getDefault().getID();
        TGHttp.setTimezone(time, DateUtil.getTimeZone(), timezone);
    }

}
