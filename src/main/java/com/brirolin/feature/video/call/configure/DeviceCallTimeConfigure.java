/*
 * Holds a device's maximum ring and talk times parsed from the abilities JSON and turns the ring
 * limit into a remaining ring duration. create reads the CallTime string, a comma-separated pair
 * such as "40,120" giving the ring and talk times in seconds, and leaves a field at 0 when it is
 * absent or unparsable. calculateRingDuration then uses the ring value, or a 30 second default
 * when it is 0, measured from the call start time.
 */
package com.brirolin.feature.video.call.configure;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.appcommon.android.TGLog;

/**
 * 呼叫相关时间配置
 * 优先读取配置的时间属性；没配置时读取默认值
 */
public class DeviceCallTimeConfigure {

    public static final String LOG_TAG = "DeviceCallTimeConfigure";

    public static final String CALL_TIME_KEY = "CallTime";
    public static final String DELIMITER = ",";
    public static final int DEFAULT_RING_TIMEOUT_MS = 30000;

    public int maxRingTime = 0; // 最大响铃时间，通话时间配置值的第一个字段
    public int maxTalkTime = 0; // 最大通话时间，通话时间配置值的第二个字段

    /**
     * Subtracted from every computed ring duration, including the default, so the result ends 3
     * seconds before the limit.
     */
    public static final int RING_OFFSET_MS = 3000;

    /**
     * 初始化呼叫参数
     *
     * @param abilities 能力值JSON，完整的能力值数据
     */
    public static DeviceCallTimeConfigure create(String abilities) {
        DeviceCallTimeConfigure result = new DeviceCallTimeConfigure();
        // Any parse error, including malformed JSON or a non-numeric field, is caught below and
        // keeps whatever fields were already set. "abc,120" leaves both fields at 0, while
        // "40,abc" keeps ring 40 and talk 0.
        if (abilities != null) {
            try {
                JSONObject abilitiesObj = JSON.parseObject(abilities);
                TGLog.i(LOG_TAG, "[create] Abilities = " + abilitiesObj);
                if (abilitiesObj.containsKey(CALL_TIME_KEY)) {
                    String callTimeConfig = abilitiesObj.getString(CALL_TIME_KEY);
                    TGLog.i(LOG_TAG, "[create] Abilities."
                            + CALL_TIME_KEY + " = " + callTimeConfig);
                    if (!TextUtils.isEmpty(callTimeConfig)) {
                        String[] parts = callTimeConfig.split(DELIMITER);
                        result.maxRingTime = Integer.parseInt(parts[0]);
                        // A single value such as "40" sets only the ring time; fields after the
                        // second are ignored.
                        if (parts.length >= 2) {
                            result.maxTalkTime = Integer.parseInt(parts[1]);
                        }
                    }
                } else {
                    TGLog.i(LOG_TAG, "[create] no configuration !");
                }
            } catch (Throwable e) {
                TGLog.i(LOG_TAG, "[create] error = " + Log.getStackTraceString(e));
            }
        } else {
            TGLog.i(LOG_TAG, "[create] no abilities !");
        }

        TGLog.i(LOG_TAG, "[initParams] deviceConfigureMaxRingTime = "
                + result.maxRingTime);
        TGLog.i(LOG_TAG, "[initParams] deviceConfigureMaxTalkTime = "
                + result.maxTalkTime);

        return result;
    }

    /**
     * 计算显示响铃的时长
     *
     * @param timeSecond 呼叫开始时间（秒）
     * @return 响铃时长（毫秒）
     */
    public long calculateRingDuration(long timeSecond) {
        // Seconds since the epoch, the same unit as timeSecond, so delta is how long the call has
        // already been ringing.
        long now = System.currentTimeMillis() / 1000;
        // 最大响铃时间
        int deviceConfigureMaxRingTime = maxRingTime;
        long delta = now - timeSecond;
        long ringDuration;
        long DEFAULT_RING_TIMEOUT = DEFAULT_RING_TIMEOUT_MS;
        TGLog.i(LOG_TAG, "[calculateRingDuration] deviceConfigureMaxRingTime = "
                + deviceConfigureMaxRingTime
                + ",delta = " + delta
                + ",DEFAULT_RING_TIMEOUT =" + DEFAULT_RING_TIMEOUT_MS);
        if (deviceConfigureMaxRingTime > 0) {
            // Example: a ring limit of 40 s with the call started 10 s ago gives 40000 - 10000 =
            // 30000, then 27000 after the offset.
            ringDuration = deviceConfigureMaxRingTime * 1000 - delta * 1000;
        } else {
            ringDuration = DEFAULT_RING_TIMEOUT_MS - delta * 1000;
        }

        // Once the limit has passed, the duration resets to the full 30000 instead of ending. For
        // example, the default path with delta 35 gives -5000, which becomes 30000 and then 27000.
        if (ringDuration <= 0) {
            TGLog.i(LOG_TAG, "[calculateRingDuration] fix to default ring duration");
            // 默认响铃时间 30S
            ringDuration = DEFAULT_RING_TIMEOUT;
        }
        ringDuration -= RING_OFFSET_MS;

        TGLog.i(LOG_TAG, "[calculateRingDuration] ringDuration = " + ringDuration);

        return ringDuration;
    }

    /**
     * 获取配置：最长响铃时间
     *
     * @return 最长响铃时间
     */
    public int deviceConfigureMaxRingTime() {
        return maxRingTime;
    }

    /**
     * 获取配置：最长通话时间
     *
     * @return 最长通话时间
     */
    public int deviceConfigureMaxTalkTime() {
        return maxTalkTime;
    }

    @Override
    public String toString() {
        return "DeviceCallTimeConfigure {"
                + "deviceConfigureMaxRingTime="
                + maxRingTime
                + ", deviceConfigureMaxTalkTime="
                + maxTalkTime
                + '}';
    }

}
