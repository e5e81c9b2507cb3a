/*
 * String tags for event and message types, with no logic: detections, doorbell calls, lock,
 * vehicle, sensor-threshold and sharing events. The values, not the names, are the text that must
 * match. They mix hyphens, underscores and camel case, so copy each value exactly.
 */
package com.welveto.custom.constant;

/**
 * 事件常量类，相关消息的类型
 */
public class EventConstants {

    /*雾化积水*/
    public static final String LEFTOVER_SUFFICIENT = "leftover_sufficient";
    public static final String OUTDOOR_SECURITY = "outdoor_security";
    public static final String ANIMAL_RECOGNITION = "animal_recognition";
    /*仓内存水不足*/
    public static final String LEFTOVER_INSUFFICIENT = "leftover_insufficient";

    /*门锁报警*/
    public static final String LOCK_ALARM = "lock_alarm";
    /*门锁异常*/
    public static final String LOCK_ABNORMAL = "lock_abnormal";

    public static final String AI_SUMMARY = "ai_summary";

    public static final String BAD_POSTURE = "bad_posture";
    /*门锁通知*/
    public static final String NOTICE = "notice";

    /**
     * 可视门铃 挂断 留影
     **/
    public static final String CALL_MERGE = "call_merge";

    public static final String SNAPSHOT = "snapshot";
    public static final String SOUND = "sound";
    public static final String INTRUDE = "intrude"; //闯入
    public static final String BODY = "body";//人体
    public static final String TAG_FIRE = "fire";
    public static final String TAG_PET = "pet";
    public static final String MESSAGE_NO_RED = "message_no_red";


    /**
     * The power and acc tags use hyphens, unlike the underscore tags above.
     */
    public static final String POWER_OFF = "power-off"; //电源关闭
    public static final String POWER_ON = "power-on";//电源打开
    public static final String INVALID_ACC = "invalid-acc";//无效acc

    public static final String AI_SCENE = "ai-scene";

    /**
     * DOORBELL_CALL is "doorbell", and the answered and missed outcomes are separate bare words
     * that do not carry that prefix.
     */
    public static final String DOORBELL_CALL = "doorbell";
    public static final String DOORBELL_CALL_ANSWERED = "answered";
    public static final String DOORBELL_CALL_MISSED = "missed";
    public static final String DOORBELL_PASSBY = "passby";//路过
    public static final String DOORBELL_STAY = "stay"; //驻留


    public static final String CAR_STATE = "car";
    //返程接车
    public static final String CAR_FOUND = "car_found";
    /**
     * Names and values cross over here. CAR_SET_OFF is "trip_start" and CAR_PARK is "trip_end",
     * while CAR_START below is "set-off" and CAR_STOP is "short-linger", so pick a constant by its
     * value.
     */
    public static final String CAR_SET_OFF = "trip_start";
    public static final String CAR_PARK = "trip_end";
    public static final String SPEED_UP = "speed-up";
    public static final String SPEED_DOWN = "speed-down";
    public static final String INCORRECT_SITTING_POSTURE = "incorrect-sitting-posture";

    public static final String PIR = "pir";
    public static final String MOTION = "motion";
    public static final String G_SENSOR = "g-sensor";//事件

    public static final String TUMBLE_TAG = "tumble"; //事件
    public static final String EMPTY = "empty"; //事件

    public static final String CAR_START = "set-off";
    public static final String CAR_STOP = "short-linger";

    public static final String LOW_BATTERY = "lowbattery";

    public static final String TAG_VEHICLE_STAY = "vehicle_stay";
    public static final String TAG_NON_VEHICLE_STAY = "non_vehicle_stay";
    public static final String TAG_PACKAGE_FOUND = "package_found";
    public static final String TAG_HUMAN_LOITERING = "human_loitering";
    public static final String TAG_HUMAN_LOITERING_NEAR_VEHICLE = "human_loitering_near_vehicle";

    public static final String GEOFENCE_ENTER = "efence-in";
    public static final String GEOFENCE_EXIT = "efence-out";

    /**
     * The threshold tags are camel case with an H or L suffix, for example "tempH" for high
     * temperature.
     */
    public static final String HIGH_TEMP = "tempH";
    public static final String LOW_TEMP = "tempL";
    public static final String HIGH_HUMID = "humidH";
    public static final String LOW_HUMID = "humidL";
    public static final String LIVESTOCK = "livestock";

    public static final String SHARE = "share";//事件

    /**
     * ENTER_SIT_EVENT and ENTER_EVENT share the text "enter", so a comparison cannot tell them
     * apart, and a switch that lists both as case labels does not compile.
     */
    public static final String ENTER_SIT_EVENT = "enter";//事件
    public static final String ENTER_EVENT = "enter";//事件

    public static final String LEAVE_SIT_EVENT = "leave";//事件

    public static final String ALL = "all";

    /**
     * The text "new_sharing_applied" differs from the constant name.
     */
    public static final String NEW_SHARE_APP_ID = "new_sharing_applied";
    /**
     * This is the only value in the class written wholly in upper case.
     */
    public static final String AD = "AD";

}
