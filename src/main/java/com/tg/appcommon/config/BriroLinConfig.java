/*
 * Resolves the API host, hub and static-content URLs from saved preferences, writes each into the
 * shared ApiUrl fields and returns it, so later readers of ApiUrl see whatever the last call
 * chose.
 */
package com.tg.appcommon.config;

import android.text.TextUtils;

import com.welveto.custom.config.ApiUrl;
import com.tg.appcommon.android.PreferenceUtil;
import com.tg.appcommon.android.TGApplicationBase;

public class BriroLinConfig {
    public static boolean MODE_DEBUG = false;
    public static boolean LOCAL_LOGIN_ENABLE = false;

    /**
     * Each call resets MODE_DEBUG to false and picks the hub anew, so a changed pre_server_env
     * takes effect on the next call; any value other than 1 selects the production hub.
     */
    public static String initHub() { //环境为1时使用测试环境，否则使用正式环境
        int env = PreferenceUtil.getInt(TGApplicationBase.getApplication(), "pre_server_env");
        ApiUrl.TG_HUB = "https://ep.cloudhost.example";
        MODE_DEBUG = false;
        if(env == 1) {
            ApiUrl.TG_HUB = "http://ep.test.cloudhost.example";
        }
        return ApiUrl.TG_HUB;
    }

    public static String initStatic() {
        // A saved pre_static_url wins; an empty or missing one falls back to the built-in CDN
        // address.
        String item = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_static_url");
        if(!TextUtils.isEmpty(item)) {
            ApiUrl.TG_STATIC = item;
        } else {
            ApiUrl.TG_STATIC = "https://static-cdn.cloudhost.example";
        }
        return ApiUrl.TG_STATIC;
    }

    /**
     * Reads the same key that BriroLinHttp.setHost writes, so both must change together. An empty or
     * missing value falls back to the built-in host.
     */
    public static String init() {
        String item = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_sever_url");
        if(!TextUtils.isEmpty(item)) {
            ApiUrl.TG_HOST = item;
        } else {
            ApiUrl.TG_HOST = "https://api.plt.cloudhost.example";
        }
        return ApiUrl.TG_HOST;
    }

}
