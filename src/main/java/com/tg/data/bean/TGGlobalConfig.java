/*
 * Holds an app-wide settings payload whose JSON keys map onto the fields, several of them renamed
 * through @SerializedName, and exposes the values mostly through plain getters. Most getters
 * return the stored value unchanged, which is null, zero or false when the key was absent. The
 * quick-app getters instead resolve a value in three steps: the dedicated field, then an entry of
 * the free-form customize map under the same key, then a built-in default. They do this through
 * getBooleanConfig or getStringListConfig, which use getCustomizeValue and parseStringList.
 * isNotShowExchange reads only the customize map, with its own stricter rule.
 */
package com.tg.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TGGlobalConfig {
    public static final String APP_SHOW_AD_BUY = "APP_SHOW_AD_BUY";
    public static final String KEY_DEVELOPER_SERVICE_URL = "key_developer_service_yurl";
    public static final String KEY_ERROR_HELP = "key_error_help";
    public static final String KEY_WIFI_DEFAULT_QUALITY = "key_wifi_ipc_default_quality";
    public static final String V_0 = "v0";
    public static final String V_1 = "v1";
    /**
     * These lists are the last resort when neither the field nor the customize map supplies any
     * entries, and they are returned as they are. Arrays.asList gives fixed-size lists, so a
     * caller that receives one cannot add or remove items.
     */
    private static final List<String> DEFAULT_QUICK_APP_SCHEMES = Arrays.asList("hap", "hiapp", "hwfastapp", "hnquickapp", "oaps");
    private static final List<String> DEFAULT_QUICK_APP_AD_ACTIVITY_CLASS_KEYWORDS = Arrays.asList("ad", "sdk", "reward", "interstitial", "webview");
    private static final List<String> DEFAULT_QUICK_APP_LANDING_PAGE_DOMAIN_BLOCKLIST = Arrays.asList("h5.pwjda.cn", "eov.lkhihfkds.cn", "ldy.whzhuoyito.cn");
    public String about_us_link;
    private boolean addDeviceByScanAp;
    /**
     * Filled from the JSON key ai_learning_assistance_service and read through
     * getAiReaderServiceUrl. Renaming the field keeps the mapping, but editing the annotation
     * changes which key is read.
     */
    @SerializedName("ai_learning_assistance_service")
    private String aiReaderServiceUrl;
    public String ai_service_buy;
    private String ai_service_detail;
    private String bad_network;
    private List<Integer> bind_waiting_time_for_4g_intervals;
    public String birdfeeder_service_detail;
    public String car_service_buy;
    /**
     * Starts at 10, so a payload without this key keeps 10 when the object is built through its
     * no-argument constructor; an explicit JSON value replaces it.
     */
    private int car_watch_time_interval = 10;
    public String contact_us_link;
    /**
     * Free-form key/value entries. The quick-app getters use them as their second source and
     * isNotShowExchange uses them as its only source. Values may be strings, booleans, numbers or
     * lists, and each reader below handles these types differently.
     */
    @SerializedName("customize")
    private Map<String, Object> customize;
    @SerializedName("developer")
    private String developerServiceUrl;
    public String device_battery_usage_stats;
    /**
     * Starts as true, so it reads true unless the payload explicitly sends false, given the same
     * construction as car_watch_time_interval.
     */
    public boolean disable_ad_report = true;
    private String docs_viewer_url;
    public String emergency;
    @SerializedName("pet_feeding_records_url")
    private String feedingRecordsUrl;
    public String guideline_while_adding_device;
    public String how_to_reset_device;
    private String learning_assistance;
    private String learning_assistance_service;
    private String limit_traffic_sim_storage_service_buy;
    private String lockbell_operation_log;
    public String lockbell_service_detail;
    @SerializedName("ad_activity_class_keywords")
    private List<String> quickAppAdActivityClassKeywords;
    /**
     * Boxed rather than primitive so an absent key leaves null, which lets getBooleanConfig fall
     * through to the customize map and then the default. A primitive would read false and hide
     * both. The same holds for the two flags below.
     */
    @SerializedName("quick_app_block_enabled")
    private Boolean quickAppBlockEnabled;
    @SerializedName("block_only_ad_activity")
    private Boolean quickAppBlockOnlyAdActivity;
    @SerializedName("hook_enabled")
    private Boolean quickAppHookEnabled;
    /**
     * Has no built-in default, so when neither this field nor the customize map has entries the
     * getter returns a new empty list.
     */
    @SerializedName("landing_page_domain_allowlist")
    private List<String> quickAppLandingPageDomainAllowlist;
    @SerializedName("landing_page_domain_blocklist")
    private List<String> quickAppLandingPageDomainBlocklist;
    @SerializedName("quick_app_schemes")
    private List<String> quickAppSchemes;
    @SerializedName("service_eyeplus_eu_car_detail")
    private String serviceEyePlusEuCarDetail;
    @SerializedName("service_storage_free_receive")
    private String serviceStorageFreeReceive;
    public String service_wx_voip_buy;
    public String set_page_ai_jump_link;
    public String set_page_sim_jump_link;
    public String set_page_storage_jump_link;
    public String set_page_super_ai_jump_link;
    private String settings_account;
    private String share;
    /**
     * Filled from the JSON key is_ad_buy_show and false when that key is absent. It has no getter,
     * so callers read the public field.
     */
    @SerializedName("is_ad_buy_show")
    public boolean showAdPassBuy;
    public boolean show_about_us;
    public boolean show_contact_us;
    public String sim_bird_feeder_service_buy;
    private String sim_check;
    private String sim_disconnected;
    public String sim_service_buy;
    private String sim_service_detail;
    public String storage_service_buy;
    private String storage_service_detail;
    public String storage_service_detail_doorbell;
    public String super_ai_sentry_service;
    public String super_ai_sentry_service_buy;
    private String super_ai_service;
    public String super_ai_service_buy;
    private String thailand_service_price_list;
    private String timezone;
    public String user_binds_link;
    @SerializedName("init_bugly_module")
    public boolean initBuglyModule = true;
    /**
     * No initializer, so this is 0 when wifi_ipc_default_quality is missing from the payload.
     */
    @SerializedName("wifi_ipc_default_quality")
    private int wifiQuality;
    private String wifi_disconnected;
    private int wifimi;
    public String work_order_link;
    @SerializedName("oem_device_ownership_error")
    public String woSeeIDErrorMsg;

    // Explicit field value first, then the "customize" map entry, then the default.
    private boolean getBooleanConfig(String key, Boolean configValue, boolean defaultValue) {
        // A non-null field wins even when it is false, so an explicit false in the payload cannot
        // be overridden by the customize map.
        if (configValue != null) {
            return configValue;
        }
        // A null map, an empty map or a missing key all give null here, which matches none of the
        // type checks below and so yields defaultValue.
        Object customValue = getCustomizeValue(key);
        if (customValue instanceof Boolean) {
            return (Boolean) customValue;
        }
        // Only the integer part counts: 1.0 reads true, while 0.5 truncates to 0 and reads false.
        if (customValue instanceof Number) {
            return ((Number) customValue).intValue() != 0;
        }
        // Only trimmed 1/0 and case-insensitive true/false are recognised; text such as yes falls
        // through to the default.
        if (customValue instanceof String) {
            String value = ((String) customValue).trim();
            if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
                return true;
            }
            if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the raw customize entry for key, or null when the map is null, empty or lacks the
     * key. Callers treat null as not configured.
     */
    private Object getCustomizeValue(String key) {
        Map<String, Object> map = this.customize;
        if (map == null || map.isEmpty()) {
            return null;
        }
        return this.customize.get(key);
    }

    // Non-empty field value first, then the "customize" map entry, then the default (never null).
    private List<String> getStringListConfig(String key, List<String> configValue, List<String> defaultValue) {
        // An empty list from the payload counts as not configured, so sending [] cannot clear a
        // list and the result falls back to the customize entry or the default. A non-empty field
        // list is returned as the same instance, so caller changes persist across calls.
        if (configValue != null && !configValue.isEmpty()) {
            return configValue;
        }
        List<String> parsedCustomList = parseStringList(getCustomizeValue(key));
        if (!parsedCustomList.isEmpty()) {
            return parsedCustomList;
        }
        // With a null default, each call gets a fresh empty ArrayList, so the result is never
        // null.
        return defaultValue == null ? new ArrayList<>() : defaultValue;
    }

    /**
     * Turns a customize entry into trimmed, non-empty strings. A List contributes each non-null
     * item, a String is split on commas, and any other type gives an empty list. For example " a,
     * ,b " becomes [a, b].
     */
    private List<String> parseStringList(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null) {
                    // Items that are not strings go through String.valueOf, so a Double item 5.0
                    // becomes the text 5.0.
                    String scheme = String.valueOf(item).trim();
                    if (!scheme.isEmpty()) {
                        result.add(scheme);
                    }
                }
            }
        } else if (value instanceof String) {
            for (String item : ((String) value).split(",")) {
                String scheme = item.trim();
                if (!scheme.isEmpty()) {
                    result.add(scheme);
                }
            }
        }
        return result;
    }

    public String getAbout_us_link() {
        return this.about_us_link;
    }

    public String getAiReaderServiceUrl() {
        return this.aiReaderServiceUrl;
    }

    public String getAiServiceDetail() {
        return this.ai_service_detail;
    }

    public String getBad_network() {
        return this.bad_network;
    }

    /**
     * Returned as stored and not copied; it is null when the key is absent.
     */
    public List<Integer> getBindWaitingTimeFor4gIntervals() {
        return this.bind_waiting_time_for_4g_intervals;
    }

    public String getBirdfeederServiceDetail() {
        return this.birdfeeder_service_detail;
    }

    /**
     * The int field is widened to long, so a missing key still yields 10 here.
     */
    public long getCar_watch_time_interval() {
        return this.car_watch_time_interval;
    }

    public String getContact_us_link() {
        return this.contact_us_link;
    }

    public String getDeveloperServiceUrl() {
        return this.developerServiceUrl;
    }

    public String getDevice_battery_usage_stats() {
        return this.device_battery_usage_stats;
    }

    public String getDocsViewerUrl() {
        return this.docs_viewer_url;
    }

    public String getFeedingRecordsUrl() {
        return this.feedingRecordsUrl;
    }

    public String getGuidelineWhileAddingDevice() {
        return this.guideline_while_adding_device;
    }

    public String getHowToResetDevice() {
        return this.how_to_reset_device;
    }

    public String getLearning_assistance() {
        return this.learning_assistance;
    }

    public String getLearning_assistance_service() {
        return this.learning_assistance_service;
    }

    public String getLimitTrafficSimStorageServiceBuy() {
        return this.limit_traffic_sim_storage_service_buy;
    }

    public String getLockBellOperationLog() {
        return this.lockbell_operation_log;
    }

    public String getLockbellServiceDetail() {
        return this.lockbell_service_detail;
    }

    public String getPageAiJumpLink() {
        return this.set_page_ai_jump_link;
    }

    public String getPageSimJumpLink() {
        return this.set_page_sim_jump_link;
    }

    public String getPageStorageJumpLink() {
        return this.set_page_storage_jump_link;
    }

    /**
     * Falls back to the five built-in keyword entries when neither source supplies any.
     */
    public List<String> getQuickAppAdActivityClassKeywords() {
        return getStringListConfig("ad_activity_class_keywords", this.quickAppAdActivityClassKeywords, DEFAULT_QUICK_APP_AD_ACTIVITY_CLASS_KEYWORDS);
    }

    public List<String> getQuickAppLandingPageDomainAllowlist() {
        return getStringListConfig("landing_page_domain_allowlist", this.quickAppLandingPageDomainAllowlist, null);
    }

    /**
     * Uses the three-entry built-in blocklist as the last resort.
     */
    public List<String> getQuickAppLandingPageDomainBlocklist() {
        return getStringListConfig("landing_page_domain_blocklist", this.quickAppLandingPageDomainBlocklist, DEFAULT_QUICK_APP_LANDING_PAGE_DOMAIN_BLOCKLIST);
    }

    /**
     * Uses the five built-in schemes as the last resort.
     */
    public List<String> getQuickAppSchemes() {
        return getStringListConfig("quick_app_schemes", this.quickAppSchemes, DEFAULT_QUICK_APP_SCHEMES);
    }

    public String getServiceEyePlusEuCarDetail() {
        return this.serviceEyePlusEuCarDetail;
    }

    public String getServiceStorageFreeReceive() {
        return this.serviceStorageFreeReceive;
    }

    public String getServiceWxVoipBuy() {
        return this.service_wx_voip_buy;
    }

    public String getSetPageSuperAiJumpLink() {
        return this.set_page_super_ai_jump_link;
    }

    public String getSettingsAccount() {
        return this.settings_account;
    }

    public String getShare() {
        return this.share;
    }

    public String getSimBirdFeederServiceBuy() {
        return this.sim_bird_feeder_service_buy;
    }

    public String getSimServiceDetail() {
        return this.sim_service_detail;
    }

    public String getSim_check() {
        return this.sim_check;
    }

    public String getSim_disconnected() {
        return this.sim_disconnected;
    }

    public String getStorageServiceDetail() {
        return this.storage_service_detail;
    }

    public String getStorageServiceDetailDoorbell() {
        return this.storage_service_detail_doorbell;
    }

    public String getSuperAiSentryService() {
        return this.super_ai_sentry_service;
    }

    public String getSuperAiSentryServiceBuy() {
        return this.super_ai_sentry_service_buy;
    }

    public String getSuperAiService() {
        return this.super_ai_service;
    }

    public String getThaiLandServicePriceList() {
        return this.thailand_service_price_list;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public String getUserBindsLink() {
        return this.user_binds_link;
    }

    public int getWifiQuality() {
        return this.wifiQuality;
    }

    public String getWifi_disconnected() {
        return this.wifi_disconnected;
    }

    public int getWifimi() {
        return this.wifimi;
    }

    public String getWork_order_link() {
        return this.work_order_link;
    }

    public boolean isAddDeviceByScanAp() {
        return this.addDeviceByScanAp;
    }

    public boolean isInitBuglyModule() {
        return this.initBuglyModule;
    }

    /**
     * Reads only the customize map, never a dedicated field. Only a String whose trimmed value is
     * exactly 1 gives true, so Boolean true, the number 1 or the text true all give false, unlike
     * the parsing in getBooleanConfig.
     */
    public boolean isNotShowExchange() {
        Map<String, Object> map = this.customize;
        if (map == null || map.isEmpty()) {
            return false;
        }
        Object value = this.customize.get("not_show_exchange");
        if (!(value instanceof String)) {
            return false;
        }
        return "1".equals(((String) value).trim());
    }

    /**
     * All three quick-app flags default to true when neither source decides them. For example,
     * customize {"hook_enabled":"0"} with no hook_enabled field makes isQuickAppHookEnabled return
     * false.
     */
    public boolean isQuickAppBlockEnabled() {
        return getBooleanConfig("quick_app_block_enabled", this.quickAppBlockEnabled, true);
    }

    public boolean isQuickAppBlockOnlyAdActivity() {
        return getBooleanConfig("block_only_ad_activity", this.quickAppBlockOnlyAdActivity, true);
    }

    public boolean isQuickAppHookEnabled() {
        return getBooleanConfig("hook_enabled", this.quickAppHookEnabled, true);
    }

    public boolean isShow_about_us() {
        return this.show_about_us;
    }

    public boolean isShow_contact_us() {
        return this.show_contact_us;
    }

    /**
     * Setters exist only for these five fields. The rest change only through deserialization or,
     * for public fields, through direct assignment.
     */
    public void setAddDeviceByScanAp(boolean addDeviceByScanAp) {
        this.addDeviceByScanAp = addDeviceByScanAp;
    }

    public void setSim_check(String sim_check) {
        this.sim_check = sim_check;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setWifiQuality(int wifiQuality) {
        this.wifiQuality = wifiQuality;
    }

    public void setWifimi(int wifimi) {
        this.wifimi = wifimi;
    }

    /**
     * Concatenates most scalar fields for logging and prints null values as null. It leaves out
     * the customize map and all quick-app fields, so their effective values must be read through
     * the getters.
     */
    public String toString() {
        return "TGGlobalConfig{, developerServiceUrl='" + this.developerServiceUrl + "', wifiQuality=" + wifiQuality + ", wifimi=" + wifimi + ", sim_check='" + sim_check + "', bad_network='" + bad_network + "', wifi_disconnected='" + wifi_disconnected + "', sim_disconnected='" + sim_disconnected + "', lockbell_operation_log='" + lockbell_operation_log + "', sim_service_detail='" + sim_service_detail + "', ai_service_detail='" + ai_service_detail + "', storage_service_detail='" + storage_service_detail + "', super_ai_service='" + super_ai_service + "', timezone='" + timezone + "', thailand_service_price_list='" + thailand_service_price_list + "', learning_assistance='" + learning_assistance + "', learning_assistance_service='" + learning_assistance_service + "', settings_account='" + settings_account + "', super_ai_service_buy='" + super_ai_service_buy + "', storage_service_buy='" + storage_service_buy + "', ai_service_buy='" + ai_service_buy + "', car_service_buy='" + car_service_buy + "', sim_service_buy='" + sim_service_buy + "', share='" + share + "', addDeviceByScanAp=" + addDeviceByScanAp + ", work_order_link=" + work_order_link + ", set_page_storage_jump_link=" + set_page_storage_jump_link + ", set_page_sim_jump_link=" + set_page_sim_jump_link + ", set_page_ai_jump_link=" + set_page_ai_jump_link + ", service_wx_voip_buy=" + service_wx_voip_buy + ", how_to_reset_device=" + how_to_reset_device + ", docs_viewer_url=" + docs_viewer_url + ", user_binds_link=" + user_binds_link + ", storage_service_detail_doorbell=" + storage_service_detail_doorbell + ", guideline_while_adding_device=" + guideline_while_adding_device + ", lockbell_service_detail=" + lockbell_service_detail + ", birdfeeder_service_detail=" + birdfeeder_service_detail + ", sim_bird_feeder_service_buy=" + sim_bird_feeder_service_buy + ", show_contact_us=" + show_contact_us + ", initBuglyModule=" + initBuglyModule + ", contact_us_link=" + contact_us_link + ", show_about_us=" + show_about_us + ", about_us_link=" + about_us_link + ", device_battery_usage_stats=" + device_battery_usage_stats + ", serviceStorageFreeReceive=" + serviceStorageFreeReceive + ", serviceEyePlusEuCarDetail=" + serviceEyePlusEuCarDetail + ", feedingRecordsUrl=" + feedingRecordsUrl + ", bind_waiting_time_for_4g_intervals=" + bind_waiting_time_for_4g_intervals + ", limit_traffic_sim_storage_service_buy=" + limit_traffic_sim_storage_service_buy + ", set_page_super_ai_jump_link=" + set_page_super_ai_jump_link + ", car_watch_time_interval=" + car_watch_time_interval + ", sim_service_detail='" + sim_service_detail + "', ai_service_detail='" + ai_service_detail + "', disable_ad_report='" + disable_ad_report + "', storage_service_detail='" + storage_service_detail + "', super_ai_service='" + super_ai_service + "', super_ai_service_buy='" + super_ai_service_buy + "', sim_service_buy='" + sim_service_buy + "'}";
    }
}
