/*
 * Build-wide settings kept as static final constants: app keys, feature switches, ad slot IDs
 * (most of them paired with a scenario ID) and one list size limit. None of them can change at run
 * time.
 */
package com.welveto.custom.config;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that reads it.
 * After editing a value, rebuild those classes too, or they keep the old one.
 */
public class TGConfig {
    public static final String DEBUG_APP_ID = "YOUR_DEBUG_APP_ID";

    public static final String OPEN_APP_ID = "YOUR_OPEN_APP_ID";

    public static final String APP_ID_HSAB = "HSAB";

    public static final String BUGLY_KEY = "YOUR_BUGLY_KEY";

    public static final boolean ad_local_debug = false;

    public static final boolean ad_local_close = false;

    public static final boolean ad_system_mock = false;

    public static final boolean MODULE_LAMP = true;
    public static final boolean MODULE_CAR = true;

    /**
     * WiFi 列表描述增加警告前缀检测开关
     */
    public static final boolean WIFI_NAME_PREFIX_CHECK_ON = false;

    public static final boolean local_gy = false;

    /**
     * 门铃按键锁屏测试ID
     */
    public static final boolean IS_TEST_LOCK_BELL = true;

    /**
     * 谷歌版隐藏起火报警
     */
    public static final boolean IS_GOOGLE_PLAY_VERSION = false;

    /**
     * 投放广告位
     */
    public static final String AD_DEVICELIST_BIG_NATIVE_ID = "YOUR_AD_DEVICELIST_BIG_NATIVE_ID";

    /**
     * Most ad slot IDs come paired with a *_SCENARIO_ID of the same stem.
     * AD_DEVICELIST_BIG_NATIVE_ID, AD_MESSAGE_DETAIL_NATIVE_ID, AD_REWARD_VIDEO_ID,
     * AD_MSG_BANNER_ID and AD_PREVEIW_BANNER_ID have no such partner.
     */
    public static final String AD_ME_NATIVE_ID = "YOUR_AD_ME_NATIVE_ID";
    public static final String AD_ME_NATIVE_SCENARIO_ID = "";

    public static final String AD_SETTING_NATIVE_ID = "YOUR_AD_SETTING_NATIVE_ID";
    public static final String AD_SETTING_NATIVE_SCENARIO_ID = "";

    public static final String AD_DEVICELIST_NATIVE_ID = "YOUR_AD_DEVICELIST_NATIVE_ID";
    public static final String AD_DEVICELIST_NATIVE_SCENARIO_ID = "";

    public static final String HOME_INTERSTITIAL_ID = "YOUR_HOME_INTERSTITIAL_ID";
    public static final String HOME_INTERSTITIAL_SCENARIO_ID = "";

    public static final String COLD_SPLASH_ID = "YOUR_COLD_SPLASH_ID";
    public static final String COLD_SPLASH_SCENARIO_ID = "";

    public static final String HOT_SPLASH_ID = "YOUR_HOT_SPLASH_ID";
    public static final String HOT_SPLASH_SCENARIO_ID = "";
    public static final String AD_BANNER_ID = "YOUR_AD_BANNER_ID";
    public static final String AD_BANNER_SCENARIO_ID = "";

    public static final String AD_MESSAGE_DETAIL_NATIVE_ID = "YOUR_AD_MESSAGE_DETAIL_NATIVE_ID";

    public static final boolean GG_MAP = false;

    /**
     * 奖励视频广告
     */
    public static final String AD_REWARD_VIDEO_ID = "YOUR_AD_REWARD_VIDEO_ID";
    public static final String AD_MESSAGE_NATIVE_ID = "YOUR_AD_MESSAGE_NATIVE_ID";
    public static final String AD_MESSAGE_NATIVE_SCENARIO_ID = "";

    public static final String AD_MSG_BANNER_ID = "YOUR_AD_MSG_BANNER_ID";
    public static final String AD_PREVEIW_BANNER_ID = "YOUR_AD_PREVEIW_BANNER_ID";

    /**
     * 设备列表搜索编辑框最大显示数量设置
     */
    public static final int DEVICE_LIST_SEARCH_EDIT_SHOW_MAX = 20;
}
