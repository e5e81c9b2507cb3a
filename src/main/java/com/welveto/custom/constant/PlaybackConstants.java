/*
 * Integer codes for kinds of recorded events, numbered 0 to 9 and then 11, followed by two larger
 * codes written in hex and a separate audioMask value.
 */
package com.welveto.custom.constant;

public class PlaybackConstants {


    public static final int EC_EVENT_NONE = 0;      // 无事件类型
    public static final int EC_EVENT_MOTION_DETECTED = 1;      //运动
    public static final int EC_EVENT_HUMAN_BODY = 2;        //人体
    public static final int EC_EVENT_SOUND = 3;      //声音
    public static final int EC_EVENT_PIR = 4;      //PIR
    public static final int EC_EVENT_SMOKE = 5;      //烟雾
    public static final int EC_EVENT_TEMPERATURE_L = 6;     //低温
    public static final int EC_EVENT_TEMPERATURE_H = 7;     //高温
    public static final int EC_EVENT_HUMIDITY_L = 8;     //低湿
    public static final int EC_EVENT_HUMIDITY_H = 9;     //高湿
    public static final int EC_EVENT_GENERIC_SENSOR = 11;     //sensor_level
    /**
     * Hex 0x080 is 128, and 0xc8 below is 200.
     */
    public static final int EC_EVENT_CAR_PARK = 0x080;      // 停车
    public static final int EC_FOUND_CAR = 0xc8;
    /**
     * This has the same value, 8, as EC_EVENT_HUMIDITY_L.
     */
    public static final int audioMask = 8;
}
