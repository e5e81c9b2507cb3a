/*
 * Remembers per device which channel was last chosen in the multi-player, in a private
 * SharedPreferences file keyed by the business uuid. Both methods do nothing when the context is
 * null or the uuid empty.
 */
package com.tg.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tg.appcommon.android.TGLog;

public class MultiPlayerHelper {

    /** 通道复选配置文件名字 */
    public static final String CHANNEL_CONFIG_NAME = "TAN_GE_MULTI_PLAYER_CHANNEL_CONFIG";
    /** 通道复选的do_not_select_before的值 */
    public static final int NOT_SELECTED_BEFORE_VALUE = -1;
    /** 未读 */
    public static final int UNREAD_VALUE = -100;
    /** 日志TAG */
    public static final String TAG = "MultiPlayerHelper";

    /**
     * context 为空或 uuid 为空时返回0
     *
     * @param context Context
     * @param uuid        业务层的uuid，非LC_SDK的uuid
     */
    public static int readChannel(Context context, String uuid) {
        // A null context or empty uuid yields 0, while a uuid never written yields
        // NOT_SELECTED_BEFORE_VALUE, -1, so callers can tell both cases apart.
        int channel = 0;
        if (context != null && !TextUtils.isEmpty(uuid)) {
            SharedPreferences sp = context.getSharedPreferences(CHANNEL_CONFIG_NAME, Context.MODE_PRIVATE);
            channel = sp.getInt(uuid, NOT_SELECTED_BEFORE_VALUE);
            TGLog.i(TAG, "[readChannel] uuid = " + uuid + " , channel = " + channel);
        }
        return channel;
    }


    /**
     * @param context   Context
     * @param uuid      业务层的uuid，非LC_SDK的uuid
     * @param channel   通道值
     */
    public static void writeChannel(Context context, String uuid, int channel) {
        if (context != null && !TextUtils.isEmpty(uuid)) {
            TGLog.i(TAG, "[writeChannel] uuid = " + uuid + " , channel = " + channel);
            SharedPreferences sp = context.getSharedPreferences(CHANNEL_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(uuid,channel);
            // apply writes to disk asynchronously, but a readChannel right afterwards already sees
            // the new value in memory.
            editor.apply();
        }
    }

}
