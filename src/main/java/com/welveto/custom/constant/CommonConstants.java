/*
 * Shared keys and codes with no logic: key strings, login channel tags, player and playback mode
 * numbers, and LED on and off values. Callers depend on the text, not the name, and the two can
 * differ, as with EXT_DEVICE_ITEM, whose text is "ext_device_info". Several keys end with an
 * underscore, and some keys are text prefixes of others, so prefix matches can catch more than one
 * key.
 */
package com.welveto.custom.constant;

/**
 * Holds only compile-time constants, which javac inlines into every class that reads them, so a
 * changed value reaches those classes only when they are rebuilt.
 */
public class CommonConstants {
    public static final String AI_DEVICE_FIRM_ID = "aj_ipc_qv_003";
    /**
     * Not interchangeable with EXT_DEVICE_ITEM, whose text is "ext_device_info"; a value put under
     * one key is not found under the other.
     */
    public static final String ARG_DEVICE_ITEM = "arg_device_item";
    public static final String THIRD_PARTY = "third_party";

    public static final String ACTION_INTENT_USER_OFFLINE = "ACTION_intent_user_offline";
    /**
     * The value repeats the constant name exactly, as do the login channel tags below.
     */
    public static final String ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE = "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE";

    /**
     * Only the online state has a code here; this class defines no offline code.
     */
    public static final int DEVICE_ONLINE = 1;

    public static final String PRE_WIFI_SETTINGS_TIPS_OFF = "pre_wifi_settings_tips_off";

    /**
     * Channel tags are upper-case text equal to their names; the LINE, GOOGLE and FACEBOOK tags
     * further down belong to the same set.
     */
    public static final String LOGIN_CHANNEL_BRIROLIN = "LOGIN_CHANNEL_BRIROLIN";
    public static final String LOGIN_CHANNEL_WECHAT = "LOGIN_CHANNEL_WECHAT";

    /**
     * 默认休眠锁定时间（毫秒）
     */
    public static final long SLEEP_LOCK_TIME_DEFAULT = 5 * 60 * 1000;

    /**
     * Liveplayer播放模式
     */
    public static final int CAMERA_TYPE_LIVE = 0;
    /**
     * Player modes continue from CAMERA_TYPE_LIVE = 0: SD-card playback is 1, cloud is 2 and
     * message is 3. These differ from PLAYBACK_TYPE_* below, where SD card is 0 and cloud is 1, so
     * passing CAMERA_TYPE_PLAYBACK_CLOUD (2) where a PLAYBACK_TYPE is expected matches neither.
     */
    public static final int CAMERA_TYPE_PLAYBACK_SDCARD = 1;
    public static final int CAMERA_TYPE_PLAYBACK_CLOUD = 2;
    public static final int CAMERA_TYPE_PLAYBACK_MESSAGE = 3;

    /**
     * 获取录像段类型,0:SD卡录像段, 1:云录像段
     */
    public static final int PLAYBACK_TYPE_SDCARD = 0;
    /**
     * Cloud is 1 here, but as a player mode 1 means CAMERA_TYPE_PLAYBACK_SDCARD, so convert
     * between the two sets rather than reuse the numbers.
     */
    public static final int PLAYBACK_TYPE_CLOUD = 1;

    /**
     * SP 文件名
     */
    public static final String PRE_SPNAME = "iCam365";

    /**
     * 用户名
     */
    public static final String PRE_USER_NAME = "pre_username";

    /**
     * 用户昵称
     */
    public static final String PRE_USER_NICK_NAME = "pre_user_nick_name";

    /**
     * 用户id
     */
    public static final String PRE_USER_ID = "pre_user_id";
    /**
     * 用户create time
     */
    public static final String PRE_USER_CREATE_TIME = "pre_user_create_time";
    /**
     * 上次使用的登录渠道
     */
    public static final String LAST_LOGIN_CHANNEL = "LAST_LOGIN_CHANNEL";
    /**
     * 用户登录信息更新时间
     */
    public static final String PRE_USER_LOGIN_UPDATED_AT = "pre_user_login_updated_at";

    /**
     * token
     */
    public static final String PRE_TOKEN = "pre_token";
    /**
     * 上次APP更新时间
     */
    public static final String PRE_APP_UPDATED_AT = "pre_app_updated_at";
    /**
     * 用户密码
     */
    public static final String PRE_USER_PWD = "pre_user_password";

    /**
     * 用户协议版本
     */
    public static final String PRE_PROTOCOL = "pre_protocol";
    /**
     * The text "pre_protocol_agree" starts with PRE_PROTOCOL's "pre_protocol", so a prefix match
     * on the protocol key also catches this one.
     */
    public static final String PRE_PROTOCOL_AGREE = "pre_protocol_agree";

    /**
     * KEY
     */
    public static final String DES_PWD_KEY = "CHANGEME";

    /**
     * AI 看护第三方服务地址
     */
    public static final String EXT_AI_COMPANION_SERVICE_URL = "ai_companion_service_url";
    /**
     * AI 看护第三方服务状态
     */
    public static final String EXT_AI_COMPANION_SERVICE_STATUS = "ai_companion_service_status";
    /**
     * device id
     */
    public static final String EXT_DEVICE_ID = "ext_device_id";
    /**
     * device info
     */
    public static final String EXT_DEVICE_ITEM = "ext_device_info";
    /**
     * event message
     */
    public static final String EXT_EVENT_MESSAGE = "ext_event_message";
    /**
     * page number
     */
    public static final String EXT_PAGE_NUM = "ext_page_num";
    /**
     * push msg origin
     */
    public static final String EXT_PUSH_ORIGIN = "ext_push_origin";

    /**
     * login permission
     */
    public static final String PRE_LOGIN_PERMISSION = "pre__login_permission";
    /**
     * is landscape
     */
    public static final String EXT_IS_LANDSCAPE = "ext_is_landscape";
    /**
     * 灯的开关状态 0=关  1=开
     */
    public static final int LED_STATUS_OPEN = 1;
    public static final int LED_STATUS_OFF = 0;

    /**
     * Intent extra battery
     */
    public static final String PRE_SETTINGS_BATTERY_UUID = "pre_settings_battery_uuid_";
    /**
     * Intent extra bitrate
     */
    public static final String PRE_SETTINGS_BITRATE_UUID = "pre_settings_bitrate_uuid_";

    /**
     * Intent extra picture
     */
    public static final String PRE_SETTINGS_PICTURE_UUID = "pre_settings_picture_uuid_";

    /**
     * Intent extra frame rate
     */
    public static final String PRE_SETTINGS_FRAME_RATE_UUID = "pre_settings_frame_rate_uuid_";

    /**
     * Intent extra video
     */
    public static final String PRE_SETTINGS_VIDEO_UUID = "pre_settings_video_uuid_";

    /**
     * signal
     */
    public static final String PRE_SETTINGS_SIGNAL_UUID = "pre_settings_signal_uuid_";

    /**
     * device num
     */
    public static final String PRE_DEVICE_NUM = "pre_device_num";
    /**
     * device local num
     */
    public static final String PRE_DEVICE_LOCAL_NUM = "pre_device_local_num";

    /**
     * is has voip device
     */
    public static final String PRE_HAS_VOIP_DEVICE = "pre_has_voip_device";

    /**
     * pre_device list show
     */
    public static final String PRE_DEVICE_LIST_SHOW = "pre_device_list_show";

    /**
     * remember password
     */
    public static final String PRE_REMEMBER_PASSWORD = "pre_remember_password";

    /**
     * auto login
     */
    public static final String PRE_AUTO_LOGIN = "pre_auto_login";
    /**
     * The text "pre_auto_login_type" differs from the constant name and starts with
     * PRE_AUTO_LOGIN's "pre_auto_login", so a prefix match on the latter catches both keys.
     */
    public static final String PRE_AUTO_WECHAT_LOGIN = "pre_auto_login_type";

    /**
     * 用户选择的国家区码
     */
    public static final String PRE_COUNTRY_REGION_CODE = "pre_country_region_code";
    /**
     * 用户选择的国家手机区码
     */
    public static final String LAST_SELECTED_COUNTRY_PHONE_CODE = "LAST_SELECTED_COUNTRY_PHONE_CODE";
    /**
     * Intent extra multi connect
     */
    public static final String EXT_IS_MULTI_CONNECT = "EXT_IS_MULTI_CONNECT";

    /**
     * Intent extra is cameraPlayerStatus
     */
    public static final String EXT_IS_cameraPlayerStatus = "cameraPlayerStatus";

    /**
     * player mute status
     */
    public static final String EXT_MUTE_ON = "_mute_on";

    /**
     * sim service, no propmpt
     */
    public static final String PRE_SIM_SERVICE_NONE_PROPMPT = "pre_sim_service_none_prompt";

    /**
     * These three keys start with upper-case "SETTINGS_" and continue in lower case, the same
     * pattern as PRE_SETTINGS_AI_SOUND at the end of the class.
     */
    public static final String SETTINGS_NOTIFICAION_BANNER = "SETTINGS_notification_banner";
    public static final String SETTINGS_NOTIFICAION_LOCK_SCREEN = "SETTINGS_notification_lock_screen";
    public static final String SETTINGS_NOTIFICAION_MISSED_UPDATED_AT = "SETTINGS_notification_missed_updated_at";

    public static final String PRE_LENSES_CAP_ZOOM_FAR = "pre_lenses_cap_zoon_far";
    public static final String PRE_LENSES_CAP_ZOOM_NEAR = "pre_lenses_cap_zoon_near";
    /**
     * play video mini open
     */
    public static final String PRE_PLAYER_VIDEO_MINI_OPEN = "pre_player_video_mini_open";

    /**
     * 设备功能数据
     */
    public static final String EXT_DEVICE_FEATURE = "device_feature";

    public static final String PRE_PLAKBACK_ZOOM_GUIDE = "pre_plackback_zoom_guide";

    public static final String PRE_DEBUG_ENABLE = "pre_debug_enable";
    /**
     * IntentKey 选中的日期
     */
    public static final String EXT_DEVICE_DAY = "EXT_DEVICE_DAY";
    /**
     * 设备电量
     */
    public static final String DEVICE_BATTERY_UUID = "device_battery_uuid_";
    /**
     * LINE_ID_TOKEN sits with the channel tags but is a key, and its text
     * "THIRD_LOGIN_LINE_ID_TOKEN" does not equal its name.
     */
    public static final String LINE_ID_TOKEN = "THIRD_LOGIN_LINE_ID_TOKEN";
    public static final String LOGIN_CHANNEL_LINE = "LOGIN_CHANNEL_LINE";
    public static final String LOGIN_CHANNEL_GOOGLE = "LOGIN_CHANNEL_GOOGLE";
    public static final String LOGIN_CHANNEL_FACEBOOK = "LOGIN_CHANNEL_FACEBOOK";

    /**
     * 准确回放时间值
     */
    public static final String EXT_JUMP_EVENT_TIME = "ext_jump_event_time";

    /**
     * playbackType
     */
    public static final String PRE_PLAYBACK_TYPE_FIRST = "pre_playback_type_first";
    /**
     * This key ends with "_", and PRE_PLAYBACK_TYPE_X + "first" equals PRE_PLAYBACK_TYPE_FIRST
     * ("pre_playback_type_first"), so a key built from this prefix with the suffix first would
     * reuse that entry.
     */
    public static final String PRE_PLAYBACK_TYPE_X = "pre_playback_type_";

    /**
     * AI智能推荐选中状态
     */
    public static final String PRE_SETTINGS_AI_SOUND = "SETTINGS_ai_sound";
}
