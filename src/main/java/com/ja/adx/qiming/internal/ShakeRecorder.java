package com.ja.adx.qiming.internal;

/**
 * 记录最近一次互动（摇一摇的加速度与时间、滑动/刮开的按下时间），供点击上报使用。
 */
public abstract class ShakeRecorder {
    public static float shakeX;
    public static float shakeY;
    public static float shakeZ;
    public static long shakeTime;
    public static long downTime;

    public static void record(float x, float y, float z, long timestamp) {
        shakeX = x;
        shakeY = y;
        shakeZ = z;
        shakeTime = timestamp;
    }

    public static void recordDownTime(long time) {
        downTime = time;
    }
}
