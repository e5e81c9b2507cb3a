/*
 * Holds tag vocabularies for classifying events or messages, plus string keys for cloud service
 * billing items and analytics event names. Four tag lists sit in private static fields and are
 * reached through instance getters on the single INSTANCE. isFreeMsg tests a tag against the free
 * list only. Every other member is a public static final String literal that callers read
 * directly, with no instance needed.
 */
package com.welveto.custom.constant;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 事件追踪 常量
 */
public final class TrackingConstants {

    /**
     * Has one entry, "ai_summary", which also appears in newTags and messageAiTags. Membership in
     * one list never rules out membership in another.
     */
    @NotNull
    private static final List<String> aiTags = CollectionsKt.listOf(
            "ai_summary"
    );

    /**
     * The largest list. It shares nine entries with freeTags (for example "motion" and
     * "snapshot"), so a tag can be both new and free. Matching is by exact string, so
     * "x:owned_vehicle_stay", "vehicle_stay" and "vehicle" are three separate tags.
     */
    @NotNull
    private static final List<String> newTags = CollectionsKt.listOf(
            "x:owned_vehicle_stay",
            "vehicle","cancelled","image_abnormal","bad_posture",
            "snapshot","pet","tumble",
            "g-sensor","non_vehicle","car","missed",
            "doorbell","answered",
            "pir","sound","motion","body",
            "leave","enter",
            "animal_recognition","ai_summary","ai-scene","outdoor_security","fire","package_found",
            "human_loitering","vehicle_stay","human_loitering_near_vehicle","non_vehicle_stay",
            "leftover_insufficient","leftover_sufficient"
    );


    /**
     * The only list isFreeMsg reads. Six entries ("call_merge", "lowbattery", "x:waterline",
     * "x:waterquality", "x:feedm", "x:feed") appear in no other list here. Adding or removing a
     * tag changes isFreeMsg results directly.
     */
    @NotNull
    private static final List<String> freeTags = CollectionsKt.listOf(
            "motion","body","sound","pir",
            "call_merge","lowbattery","x:waterline", "x:waterquality",
            "leave",
            "snapshot",
            "missed","answered","cancelled",
            "x:feedm","x:feed"
    );

    /**
     * All four entries are also in newTags. Spelling mixes hyphen and underscore ("ai-scene"
     * against "outdoor_security"), and lookups must use the exact form.
     */
    @NotNull
    private static final List<String> messageAiTags = CollectionsKt.listOf(
            "ai_summary",
            "ai-scene",
            "outdoor_security",
            "animal_recognition"
    );

    /**
     * Private so INSTANCE stays the only instance; the getters and isFreeMsg are instance methods,
     * so callers go through TrackingConstants.INSTANCE.
     */
    private TrackingConstants() {}

    /**
     * Like the other three getters, it returns the static field itself rather than a copy, so
     * every call hands back the same list object.
     */
    @NotNull
    public final List<String> getAiTags() {
        return aiTags;
    }

    @NotNull
    public final List<String> getFreeTags() {
        return freeTags;
    }

    @NotNull
    public final List<String> getMessageAiTags() {
        return messageAiTags;
    }

    @NotNull
    public final List<String> getNewTags() {
        return newTags;
    }

    /**
     * Exact, case-sensitive membership test against freeTags only. isFreeMsg("x:feed") is true,
     * "x:feeding" is false because there is no prefix match, "Motion" is false, and "vehicle" is
     * false because it is only in newTags. null gives false because no element is null.
     */
    public final boolean isFreeMsg(@Nullable String tag) {
        return CollectionsKt.contains(freeTags, tag);
    }

    /**
     * Static fields initialize top to bottom, so the lists above already exist when this instance
     * is built. The getters read the static fields at call time in any case.
     */
    @NotNull
    public static final TrackingConstants INSTANCE = new TrackingConstants();

    // 云存储服务
    @NotNull
    public static final String CLOUD_SERVICE_STORAGE = "CLOUD_SERVICE_STORAGE";

    // 智能云服务
    @NotNull
    public static final String CLOUD_SERVICE_AI = "CLOUD_SERVICE_AI";

    /**
     * These are compile-time constants, so javac copies their values into calling classes.
     * Changing a value means recompiling every class that uses it.
     */
    @NotNull
    public static final String CLOUD_SERVICE_AI_MARKET = "CLOUD_SERVICE_AI_MARKET";

    //高光时刻摘要计费项
    @NotNull
    public static final String CLOUD_SERVICE_AI_SUMMARY = "CLOUD_SERVICE_AI_SUMMARY";

    //养宠学习计费项
    @NotNull
    public static final String CLOUD_SERVICE_AI_LEARNING = "CLOUD_SERVICE_AI_LEARNING";

    //AI虾计费项
    @NotNull
    public static final String CLOUD_SERVICE_AI_CLAW = "CLOUD_SERVICE_AI_CLAW";

    /**
     * Every CLOUD_SERVICE_ key's value repeats its own name, except the birds key below, whose
     * value is "CLOUD_SERVICE_AI_VIP". Looking that key up by the text "CLOUD_SERVICE_BIRDS" would
     * find nothing.
     */
    @NotNull
    public static final String CLOUD_SERVICE_SIM = "CLOUD_SERVICE_SIM";

    // 鸟类识别 (VIP)
    @NotNull
    public static final String CLOUD_SERVICE_BIRDS = "CLOUD_SERVICE_AI_VIP";

    //动物识别
    @NotNull
    public static final String CLOUD_SERVICE_ANIMAL_RECOGNITION = "CLOUD_SERVICE_ANIMAL_RECOGNITION";

    //疑似车辆闯入
    @NotNull
    public static final String CLOUD_SERVICE_CAR = "CLOUD_SERVICE_CAR";

    //智能云高光
    @NotNull
    public static final String CLOUD_SERVICE_HIGHLIGHT = "CLOUD_SERVICE_HIGHLIGHT";

    //室外安防监测
    @NotNull
    public static final String CLOUD_SERVICE_OUTDOOR_SECURITY = "CLOUD_SERVICE_OUTDOOR_SECURITY";

    //微信AI声筒
    @NotNull
    public static final String CLOUD_SERVICE_WX_VOIP = "CLOUD_SERVICE_WX_VOIP";

    //微信AI-Claw消息云服务
    @NotNull
    public static final String CLOUD_SERVICE_WX_CLAW = "CLOUD_SERVICE_WX_CLAW";

    /**
     * EVENT_SECOND_HOME_ constants mostly map to "subHome_" values. The AI search key below breaks
     * the pattern with "AISearch_H5".
     */
    @NotNull
    public static final String EVENT_SECOND_HOME_CLOUD = "subHome_Cloud";

    // 主页
    @NotNull
    public static final String EVENT_SECOND_HOME_AI_SEARCH = "AISearch_H5";

    @NotNull
    public static final String EVENT_SECOND_HOME_AI_SENTINEL = "subHome_AISentinel";

    @NotNull
    public static final String EVENT_SECOND_HOME_AI_SCENES = "subHome_AIScenes";

    @NotNull
    public static final String EVENT_SECOND_HOME_ALL_EVENTS = "subHome_allEvents";

    @NotNull
    public static final String EVENT_SECOND_HOME_LIVE_VIDEO = "subHome_liveVideo";

    /**
     * Uses a dotted lower-case form, unlike the Page_Action style of its neighbours, and is sent
     * exactly as written.
     */
    @NotNull
    public static final String EVENT_ALERT_EVENT_TYPE = "message.alert_eventtype";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_AI_RECOGNITION = "Home_ServiceIcon_AIRecognition";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_CLOUD_RECORDING = "Home_ServiceIcon_CloudRecording";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_4G = "Home_ServiceIcon_4G";

    @NotNull
    public static final String EVENT_HOME_MESSAGE_ICON = "Home_MessageIcon";

    @NotNull
    public static final String EVENT_ALERT_AI_SENTINEL_SUBSCRIBE_AI_SENTINEL = "Alert_AISentinel_SubscribeAISentinel";
    /**
     * The value contains a space ("Extend Usage"), while the AI scenes and outdoor variants use
     * "ExtendUsage". The receiving side must match the space.
     */
    @NotNull
    public static final String EVENT_ALERT_AI_SENTINEL_EXTEND_USAGE = "Alert_AISentinel_Extend Usage";
    @NotNull
    public static final String EVENT_ALERT_AI_SENTINEL_SUBSCRIBE_CLOUD_STORAGE = "Alert_AISentinel_SubscribeCloudStorage";

    @NotNull
    public static final String EVENT_ALERT_ANIMAL_RECOGNITION = "Alert_AnimalRecognition";

    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_HIGHLIGHT = "Home_ServiceIcon_highlight";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_AI_SCENES = "Home_ServiceIcon_AIScenes";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_AI_SENTINEL = "Home_ServiceIcon_AISentinel";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_DRIVING = "Home_ServiceIcon_Driving";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_ANIMAL = "Home_ServiceIcon_Animal";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_BIRDS = "Home_ServiceIcon_Birds";
    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_OUTDOOR = "Home_ServiceIcon_outdoor";

    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_WXCLAW = "Home_ServiceIcon_WXClaw";

    @NotNull
    public static final String EVENT_HOME_SERVICE_ICON_CLAW = "Home_ServiceIcon_Claw";

    /**
     * Has the same value as EVENT_ALERT_EVENT_TYPE_OUTDOOR below, so either constant reports the
     * same event name.
     */
    @NotNull
    public static final String EVENT_ALERT_EVENT_TYPE_OUTDOOR_EXTEND_USAGE = "Alert_EventType_outdoor_ExtendUsage";

    // 续费 extend usage
    @NotNull
    public static final String EVENT_ALERT_EVENT_TYPE_OUTDOOR = "Alert_EventType_outdoor_ExtendUsage";

    @NotNull
    public static final String EVENT_ALERT_EVENT_TYPE_AI_SCENES_EXTEND_USAGE = "Alert_EventType_AIScenes_ExtendUsage";

    /**
     * Uses lower-case snake style instead of the Page_Action form used by most names here.
     */
    @NotNull
    public static final String EVENT_LIVE_PAGE_TO_LIST_PAGE = "preview_to_homepage";


    /**
     * Pairs with EVENT_SUB_HOME_CLAW below, and again with the Settings_ and Home_ServiceIcon_
     * WXClaw/Claw keys. Only the "WX" part separates each pair.
     */
    @NotNull
    public static final String EVENT_SUB_HOME_WXCLAW = "subHome_WXClaw";


    @NotNull
    public static final String EVENT_SUB_HOME_CLAW = "subHome_Claw";


    @NotNull
    public static final String EVENT_SECOND_HOME_4G_PLAN = "subHome_4Gplan";


    @NotNull
    public static final String EVENT_SECOND_HOME_AI_LEARNING = "subHome_AILearning";


    @NotNull
    public static final String EVENT_SECOND_HOME_BIRDS = "subHome_Birds";


    @NotNull
    public static final String EVENT_SECOND_HOME_DRIVING = "subHome_Driving";


    @NotNull
    public static final String EVENT_SECOND_HOME_OUTDOOR = "subHome_outdoor";


    @NotNull
    public static final String EVENT_SECOND_HOME_HIGHLIGHT = "subHome_highlight";


    /**
     * Settings_ values mirror the subHome_ ones suffix for suffix, keeping each suffix's own case
     * ("outdoor" and "highlight" lower-case, "Birds" and "AILearning" capitalised).
     */
    @NotNull
    public static final String EVENT_SETTINGS_4GPLAN = "Settings_4Gplan";


    @NotNull
    public static final String EVENT_SETTINGS_AI_LEARNING = "Settings_AILearning";


    @NotNull
    public static final String EVENT_SETTINGS_BIRDS = "Settings_Birds";


    @NotNull
    public static final String EVENT_SETTINGS_DRIVING = "Settings_Driving";


    @NotNull
    public static final String EVENT_SETTINGS_OUTDOOR = "Settings_outdoor";


    @NotNull
    public static final String EVENT_SETTINGS_WXCLAW = "Settings_WXClaw";


    @NotNull
    public static final String EVENT_SETTINGS_CLAW = "Settings_Claw";


    @NotNull
    public static final String EVENT_SETTINGS_HIGHLIGHT = "Settings_highlight";


    @NotNull
    public static final String EVENT_SETTINGS_CLOUD = "Settings_Cloud";


    @NotNull
    public static final String EVENT_SETTINGS_AI_RECOGNITION = "Settings_AIRecognition";


    @NotNull
    public static final String EVENT_SETTINGS_ANIMAL = "Settings_Animal";


    @NotNull
    public static final String EVENT_SETTINGS_AI_SCENES = "Settings_AIScenes";


    @NotNull
    public static final String EVENT_SETTINGS_AI_SENTINEL = "Settings_AISentinel";


    // Alert
    @NotNull
    public static final String EVENT_ALERT_AD_BANNER_EXPIRY_REMINDER = "Alert_AdBanner_ExpiryReminder";


    /**
     * Alert_ keys use underscores between parts, unlike "AlertMessage_Ad_Free" below, which joins
     * the first two words.
     */
    @NotNull
    public static final String EVENT_ALERT_AI_SENTINEL_AD_BANNER = "Alert_AISentinel_AdBanner";


    @NotNull
    public static final String EVENT_ALERT_CALENDAR_LOCK = "Alert_CalendarLock";


    /**
     * One of several ad-free keys ("Splash_Ad_Free", "ListPage_Ad_Free", "My_Ad_Free",
     * "Settings_Ad_Free", "ad-free-service"). Each page reports its own name.
     */
    @NotNull
    public static final String EVENT_ALERT_MESSAGE_AD_FREE = "AlertMessage_Ad_Free";


    // Device
    @NotNull
    public static final String EVENT_DEVICE_SERVICE_OUTDOOR_SECURITY = "device-service-outdoor-security";

    /**
     * Device keys use lower-case hyphenated values, like the message list and feeder event names
     * further down.
     */
    @NotNull
    public static final String EVENT_DEVICE_SERVICE_HIGHLIGHT = "device-service-highlight";


    // Home
    @NotNull
    public static final String EVENT_HOME_HIGHLIGHT_ENTRY_ENTER_NOW = "Home_highlight_EnterNow";


    /**
     * The three Home_highlight_ keys share one prefix and differ only in the action suffix:
     * EnterNow, RenewNow or SubscribeNow.
     */
    @NotNull
    public static final String EVENT_HOME_HIGHLIGHT_ENTRY_RENEW_NOW = "Home_highlight_RenewNow";

    @NotNull
    public static final String EVENT_HOME_HIGHLIGHT_ENTRY_SUBSCRIBE_NOW = "Home_highlight_SubscribeNow";

    @NotNull
    public static final String EVENT_SPLASH_AD_FREE = "Splash_Ad_Free";


    @NotNull
    public static final String EVENT_LIST_PAGE_AD_FREE = "ListPage_Ad_Free";


    @NotNull
    public static final String EVENT_MY_AD_FREE = "My_Ad_Free";


    @NotNull
    public static final String EVENT_SETTINGS_AD_FREE = "Settings_Ad_Free";


    // live page
    @NotNull
    public static final String EVENT_LIVE_PAGE_CLOUD_RECORDING_EXTEND_USAGE = "LivePage_CloudRecording_ExtendUsage";


    /**
     * Offline variants insert "DeviceOffline" after the recording source, so the cloud and card
     * pairs differ by that word alone.
     */
    @NotNull
    public static final String EVENT_LIVE_PAGE_CLOUD_RECORDING_DEVICE_OFFLINE_EXTEND_USAGE = "LivePage_CloudRecordingDeviceOffline_ExtendUsage";


    @NotNull
    public static final String EVENT_LIVE_PAGE_CARD_RECORDING_EXTEND_USAGE = "LivePage_CardRecording_ExtendUsage";


    @NotNull
    public static final String EVENT_LIVE_PAGE_CARD_RECORDING_DEVICE_OFFLINE_EXTEND_USAGE = "LivePage_CardRecordingDeviceOffline_ExtendUsage";


    @NotNull
    public static final String EVENT_LIVE_PAGE_AI_SENTINEL_EXTEND_USAGE = "LivePage_AISentinel_ExtendUsage";


    /**
     * Unlike the other live page keys, this value is a spaced phrase with hyphens, and it is sent
     * verbatim.
     */
    @NotNull
    public static final String EVENT_LIVE_PAGE_CLOUD_RECORDING_PLAYBACK_UPGRADE = "Live Page - Cloud Recording Playback - Upgrade";


    // Message
    // message list
    @NotNull
    public static final String EVENT_MESSAGE_LIST = "message-list-event";
    // message details
    @NotNull
    public static final String EVENT_MESSAGE_DETAILS = "message-details-event";

    /**
     * MessageDetails_ keys name the action after the prefix. The combined download-and-share keys
     * add a suffix for the entry point, such as "_AISentinel" or "_CloudStorageButton".
     */
    @NotNull
    public static final String EVENT_MESSAGE_DETAILS_DOWNLOAD_RECORDING = "MessageDetails_DownloadRecording";


    @NotNull
    public static final String EVENT_MESSAGE_DETAILS_SHARE_RECORDING = "MessageDetails_ShareRecording";


    @NotNull
    public static final String EVENT_MESSAGE_DETAILS_EXPIRY_REMINDER = "MessageDetails_ExpiryReminder";


    @NotNull
    public static final String EVENT_MESSAGE_DETAILS_VIDEO_PLAY_SUBSCRIBE = "MessageDetails_VideoPlay_Subscribe";


    // pet feeder second home device-feeder-event
    @NotNull
    public static final String EVENT_DEVICE_FEEDER_SECOND_HOME = "device-feeder-event";

    /**
     * Feeder page keys carry a "pet_" prefix, which keeps them apart from the camera "subHome_"
     * names above.
     */
    @NotNull
    public static final String EVENT_PET_FEEDER_SECOND_HOME_FEED_PLAN = "pet_subHome_feedingPlan";

    @NotNull
    public static final String EVENT_PET_FEEDER_SECOND_HOME_FEED_NOW = "pet_subHome_feedNow";

    @NotNull
    public static final String EVENT_PET_FEEDER_SECOND_HOME_FEED_HISTORY = "pet_subHome_feedingHistory";

    @NotNull
    public static final String EVENT_MESSAGE_DETAILS_DOWNLOAD_SHARE_RECORDING_AI_SENTINEL = "MessageDetails_DownloadShareRecording_AISentinel";


    @NotNull
    public static final String EVENT_MESSAGE_DETAILS_DOWNLOAD_SHARE_RECORDING_CLOUD_STORAGE_BUTTON = "MessageDetails_DownloadShareRecording_CloudStorageButton";


    @NotNull
    public static final String FLUTTER_EVENT = "flutter_event";

    // 云存储续费
    @NotNull
    public static final String EVENT_MESSAGE_DETAILS_CLOUD_STORAGE_EXTEND_USAGE = "MessageDetails_CloudStorageExtendUsage";

    // ad-free 广告免费服务
    @NotNull
    public static final String EVENT_AD_FREE_SERVICE = "ad-free-service";

}
