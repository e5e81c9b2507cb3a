package com.tg.app.activity.device.doorlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.PushEventBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps what a device call (a lock bell ringing, a fall alarm) needs when it arrives: which
 * devices can call, whether the user accepts their calls, and a call that arrived while no screen
 * could show it, to be answered when the home screen comes back.
 */
public final class DoorLockLaunchHelper {
    private static final String TAG = "DoorLockLaunchHelper";
    private static final String SP_NAME = "DOOR_LOCK_LAUNCH";
    private static final String KEY_LOCK_BELL_DEVICES = "lock_bell_devices";
    private static final String KEY_TUMBLE_DEVICES = "tumble_devices";
    private static final String KEY_ACCEPT_CALL = "accept_call_";
    private static final String KEY_LAUNCH_CALL_SETTING = "launch_call_setting_";
    private static final String KEY_NEW_CALL = "new_call";

    private DoorLockLaunchHelper() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Remembers the uuids of the account's lock bells. */
    public static void saveAllLockBellDevice(Context context, List<DeviceItem> devices) {
        Set<String> uuids = new HashSet<>();
        for (DeviceItem item : devices) {
            if (DeviceItemHelper.isLockBell(item)) {
                uuids.add(item.uuid);
            }
        }
        sp(context).edit().putStringSet(KEY_LOCK_BELL_DEVICES, uuids).apply();
    }

    /** Remembers the uuids of the account's devices that detect falls. */
    public static void saveAllTumbleDevice(Context context, List<DeviceItem> devices) {
        Set<String> uuids = new HashSet<>();
        for (DeviceItem item : devices) {
            if (DeviceItemHelper.isSupportTumble(item)) {
                uuids.add(item.uuid);
            }
        }
        sp(context).edit().putStringSet(KEY_TUMBLE_DEVICES, uuids).apply();
    }

    public static boolean isCallDevice(Context context, String uuid) {
        return sp(context).getStringSet(KEY_LOCK_BELL_DEVICES, new HashSet<>()).contains(uuid)
                || sp(context).getStringSet(KEY_TUMBLE_DEVICES, new HashSet<>()).contains(uuid);
    }

    /** Whether the user takes calls from the device; on until switched off. */
    public static void setAcceptCall(Context context, DeviceItem device, boolean accept) {
        if (device != null) {
            sp(context).edit().putBoolean(KEY_ACCEPT_CALL + device.uuid, accept).apply();
        }
    }

    public static boolean isAcceptCall(Context context, String uuid) {
        return sp(context).getBoolean(KEY_ACCEPT_CALL + uuid, true);
    }

    /** Marks that the user has opened the call settings of the device. */
    public static void setHasLaunchCallSetting(Context context, DeviceItem device) {
        if (device != null) {
            sp(context).edit().putBoolean(KEY_LAUNCH_CALL_SETTING + device.uuid, true).apply();
        }
    }

    /** Keeps a call that arrived while it could not be shown (its push message as JSON). */
    public static void saveNewCall(Context context, String pushJson) {
        sp(context).edit().putString(KEY_NEW_CALL, pushJson).apply();
    }

    /**
     * Shows the kept call, once, if it still rings (a call rings for under a minute) and its device
     * still calls the user.
     */
    public static void checkIfExistNewCall(Activity activity) {
        SharedPreferences sp = sp(activity);
        String json = sp.getString(KEY_NEW_CALL, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        sp.edit().remove(KEY_NEW_CALL).apply();
        PushEventBean bean;
        try {
            bean = JSON.parseObject(json, PushEventBean.class);
        } catch (RuntimeException e) {
            TGLog.i(TAG, "checkIfExistNewCall: bad call " + e);
            return;
        }
        if (bean == null || TextUtils.isEmpty(bean.uuid) || !isAcceptCall(activity, bean.uuid)) {
            return;
        }
        if (VideoChatRequestDistribution.INSTANCE.canLaunchVideoChat(bean)) {
            TGLog.i(TAG, "checkIfExistNewCall: launch call of " + bean.uuid);
            VideoChatRequestDistribution.INSTANCE.launch(activity, bean.uuid, bean.start_ts, false,
                    "tumble".equalsIgnoreCase(bean.tag), json);
        }
    }
}
