/*
 * Holds the ad module's shared string constants: keys for stored user and server values, test and
 * production host addresses for the regular and open APIs, negative error codes, keys for the
 * per-format ad-enable switches, and the log tag. The fields are compile-time constants, so Java
 * callers get the values inlined.
 */
package com.ixdevex.icam.feat.advert;

import org.jetbrains.annotations.NotNull;

public final class TGAdvertKt {
    @NotNull
    public static final String BACKUP_PLATFORM_NAME = "ezviz";
    @NotNull
    public static final String PRE_USER_ID = "pre_user_id";
    @NotNull
    public static final String PRE_USER_NAME = "pre_username";
    @NotNull
    public static final String PRE_TOKEN = "pre_token";
    @NotNull
    public static final String PRE_SERVER_URL = "pre_sever_url";
    @NotNull
    public static final String PRE_SERVER_OPEN_API_URL = "pre_sever_open_api_url";
    @NotNull
    public static final String PRE_USER_CREATE_TIME = "pre_user_create_time";
    @NotNull
    public static final String HOST_TEST = "http://api-test.camera-cloud.example";
    @NotNull
    public static final String HOST_PROD = "https://api-cn01.camera-cloud.example";
    @NotNull
    public static final String OPEN_API_HOST_TEST = "http://openapi-test.camera-cloud.example";
    @NotNull
    public static final String OPEN_API_HOST = "https://openapi-cn01.camera-cloud.example";
    /**
     * The error codes are strings rather than numbers, so they must be compared with equals
     * against these fields; UNKNOWN_ERROR is the fallback code.
     */
    @NotNull
    public static final String ADVERT_NO_PLATFORM = "-5";
    @NotNull
    public static final String ADVERT_UNINITIALIZED = "-1";
    @NotNull
    public static final String PERMISSION_DENIED = "-2";
    @NotNull
    public static final String ADVERT_UNENABLED = "-3";
    @NotNull
    public static final String ADVERT_RESTRICTED_PERIOD = "-4";
    @NotNull
    public static final String ADVERT_TOPON_TIMEOUT = "-6";
    @NotNull
    public static final String ADVERT_NO_INIT = "-7";
    @NotNull
    public static final String ADVERT_NOT_READY = "-8";
    @NotNull
    public static final String UNKNOWN_ERROR = "-999";
    @NotNull
    public static final String PRE_LOAD_NOT_SUPPORTED = "-6";
    /**
     * These keys carry a full package-style prefix, unlike the short PRE_ keys above, and each one
     * names a single ad format: hot open, cold open, banner or native.
     */
    @NotNull
    public static final String SP_PRE_AD_ENABLE_hot_open = "com.tg.app.SP_PRE_AD_ENABLE_hot_open";
    @NotNull
    public static final String SP_PRE_AD_ENABLE_cold_open = "com.tg.app.SP_PRE_AD_ENABLE_cold_open";
    @NotNull
    public static final String SP_PRE_AD_ENABLE_banner = "com.tg.app.SP_PRE_AD_ENABLE_banner";
    @NotNull
    public static final String SP_PRE_AD_ENABLE_native = "com.tg.app.SP_PRE_AD_ENABLE_native";
    @NotNull
    public static final String ADVERT_LOG_TAG = "TGAdvertLog";
}
