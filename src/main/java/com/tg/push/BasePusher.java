/*
 * Shared base for every channel pusher. It holds the context passed to init, the last device ID,
 * and an error string that getDeviceId returns by default. Subclasses override getDeviceId to
 * return their token and fall back to this string when they have none. It also declares the
 * manifest meta-data keys and name prefixes that the vendor pushers read.
 */
package com.tg.push;

import android.content.Context;

/**
 * 消息推送抽象类
 */
public abstract class BasePusher implements PushManagerService {

    /**
     * Empty until a subclass stores a token after registration.
     */
    protected String deviceId = "";
    protected Context context;

    //关于名字前缀替换，这里添加一个常量
    public static final String MI_PREFIX = "mi_";
    public static final String OPPO_PREFIX = "oppo_";

    public static final String OPPO_PUSH_APPKEY = "com.oppo.push.apikey";     //oppo
    public static final String OPPO_PUSH_APPSECRET = "com.oppo.push.appsecret";

    public static final String VIVO_PUSH_APPID = "com.vivo.push.app_id"; //vivo
    public static final String VIVO_PUSH_APPKEY = "com.vivo.push.api_key";

    public static final String MI_PUSH_APPID = "com.mi.push.api_id"; //mi
    public static final String MI_PUSH_APPKEY = "com.mi.push.app_key";

    public static final String HUAWEIPUSH_APPID = "com.huawei.hms.client.appid";//Huawei
    public static final String HONOR_PUSH_APPID = "com.hihonor.push.app_id"; //荣耀

    protected TGCommonCallback pushCallback;

    public static final String SP_NAME = "tg_push_config";
    public static final String SP_NAME_KEY = "tg_push_id";

    /**
     * 推送失败的错误信息
     */
    public String errorMsg = "-1";

    public void init(Context context) {
        this.context = context;
    }


    public TGCommonCallback getCallback() {
        return pushCallback;
    }

    public void setErrorMsg(String code, String msg) {
        // E.g. ("1000", "deviceId is empty ") gives "errorcode:1000,errorMessage:deviceId is empty
        // ".
        errorMsg = String.format("errorcode:%s,errorMessage:%s", code, msg);
    }

    @Override
    public String getDeviceId() {
        // The default returns the error text, not an ID, so callers get a failure description when
        // no token is known.
        return errorMsg;
    }
}
