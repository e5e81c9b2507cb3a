/*
 * Caches per-device facts in one private SharedPreferences file: type, attrs, AI and share flags,
 * GPS mode, rotation, crop flag, customer-service and unread data, and remote push config. The
 * same file also holds the list of device UUIDs and the sentry device's uuid and id. Per-device
 * values live under a key prefix followed by the device uuid, so a reader must use the same prefix
 * as its writer. Save methods take a DeviceItem and read item.uuid; read methods take the uuid
 * string and fall back to "", false, 0 or null when the key is absent. Most writes use apply,
 * while the UUID list is written with commit.
 */
package com.tg.data.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储设备类型等设备信息
 */
public class DeviceTypeStorage {
    /**
     * Lookups use the exact text of this file name and of every key below, so changing any of
     * these strings makes values already stored on devices unreadable.
     */
    private static final String SP_FILE_NAME = "TAN_GE_ALL_DEVICE_TYPE";
    /**
     * Single key that holds the whole UUID list; despite the trailing underscore, no uuid is
     * appended to it.
     */
    private static final String SP_KEY_ALL_DEVICES_UUID = "SP_KEY_ALL_DEVICES_UUID_";
    /**
     * Holds the device type, not the uuid: key "SP_KEY_DEVICE_UUID_abc" stores the device_type of
     * the device with uuid "abc".
     */
    private static final String SP_KEY_DEVICE_UUID_ = "SP_KEY_DEVICE_UUID_";
    private static final String SP_KEY_DEVICE_HAS_AI_ = "SP_KEY_DEVICE_HAS_AI_";
    private static final String SP_KEY_DEVICE_ATTRS_ = "SP_KEY_DEVICE_ATTRS_";
    private static final String SP_KEY_DEVICE_IS_SHARE_ = "SP_KEY_DEVICE_IS_SHARE_";
    private static final String SP_KEY_DEVICE_GPS_MODEL_ = "SP_KEY_DEVICE_GPS_MODEL_";
    /**
     * Written after every uuid, so devices "a" and "b" are stored as "a=b="; readAllDevices splits
     * on it.
     */
    private static final String SP_KEY_ALL_DEVICES_UUID_SPLIT = "=";
    private static final String SP_KEY_ORDER_URL_ = "SP_KEY_ORDER_URL_";
    private static final String SP_KEY_SHOW_UN_READ_ = "SP_KEY_SHOW_UN_READ_";
    /**
     * saveCustomerInfo and setUnReadCount both write this key, so whichever runs last sets the
     * value getUnReadCount returns.
     */
    private static final String SP_KEY_UN_READ_COUNT_ = "SP_KEY_UN_READ_COUNT_";
    private static final String SP_KEY_ORDER_ID_ = "SP_KEY_ORDER_ID_";

    // 存储sentry基础设备信息
    private static final String SP_KEY_SENTRY_DEVICE_UUID = "SP_KEY_SENTRY_DEVICE_UUID";
    private static final String SP_KEY_SENTRY_DEVICE_DEVICE_ID = "SP_KEY_SENTRY_DEVICE_DEVICE_ID";
    /**
     * getSentryUrl and getSentryBuyUrl return "" while nothing is stored under these keys.
     */
    private static final String SP_KEY_SENTRY_DEVICE_DEVICE_URL = "SP_KEY_SENTRY_DEVICE_DEVICE_URL";
    private static final String SP_KEY_SENTRY_DEVICE_DEVICE_BUY_URL = "SP_KEY_SENTRY_DEVICE_DEVICE_BUY_URL";

    /**
     * The stored key text is "SP_KEY_DEVICE_IMAGE_CROP_", which differs from the constant name;
     * only this value matters for lookups.
     */
    private static final String SP_KEY_DEVICE_CROP_ = "SP_KEY_DEVICE_IMAGE_CROP_";
    private static final String SP_KEY_DEVICE_ROTATION_ = "SP_KEY_DEVICE_ROTATION_";

    /**
     * Key prefix for one Gson JSON string per device uuid; a null config removes the key instead
     * of storing a value.
     */
    private static final String REMOTE_PUSH_CONFIG = "TAN_DRCAM_REMOTE_PUSH_CONFIG_";

    /**
     * 保存或更新设备基本信息
     *
     * @param context context
     * @param item    设备item
     * @param sentry  当前是否为sentry设备
     */
    public static void saveDevice(Context context, DeviceItem item, boolean sentry) {
        if (context == null || item == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Every key appends item.uuid, so a later item with the same uuid overwrites these
        // entries.
        edit.putString(SP_KEY_DEVICE_UUID_ + item.uuid, item.device_type);
        // Only presence is recorded: the flag is true when ai_server_data is non-null, whatever it
        // holds, and readAI reads it back.
        edit.putBoolean(SP_KEY_DEVICE_HAS_AI_ + item.uuid, item.ai_server_data != null);
        edit.putBoolean(SP_KEY_DEVICE_IS_SHARE_ + item.uuid, item.isShare());
        edit.putString(SP_KEY_DEVICE_ATTRS_ + item.uuid, item.attrs);

        // With sentry false the sentry keys are left untouched, so a previously saved sentry
        // device stays in place.
        if (sentry) {
            edit.putString(SP_KEY_SENTRY_DEVICE_UUID, item.uuid);
            edit.putLong(SP_KEY_SENTRY_DEVICE_DEVICE_ID, item.id);
        }
        // apply updates the in-memory map at once and writes to disk in the background, so readers
        // in the same process see the new values immediately.
        edit.apply();
    }

    /**
     * 保存或更新设备基本信息
     *
     * @param context context
     * @param item    设备item
     */
    public static void saveDevice(Context context, DeviceItem item) {
        // Never touches the sentry keys.
        saveDevice(context, item, false);
    }

    /**
     * 保存设备的客服信息
     *
     * @param context context
     * @param item    设备item
     */
    public static void saveCustomerInfo(Context context, DeviceItem item) {
        if (context == null || item == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The four customer-service values are written together; showCustomerServer later needs
        // both the order URL and the show-unread flag from here.
        edit.putString(SP_KEY_ORDER_URL_ + item.uuid, item.orderUrl);
        edit.putBoolean(SP_KEY_SHOW_UN_READ_ + item.uuid, item.showUnRead);
        edit.putInt(SP_KEY_UN_READ_COUNT_ + item.uuid, item.unReadCount);
        edit.putInt(SP_KEY_ORDER_ID_ + item.uuid, item.orderId);
        edit.apply();
    }

    /**
     * 获取是否显示客服界面
     *
     * @param context context
     * @param uuid    设备uuid
     */
    public static boolean showCustomerServer(Context context, String uuid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String url = sharedPreferences.getString(SP_KEY_ORDER_URL_ + uuid, "");
        // True only when the show-unread flag is set and an order URL is stored; for example, the
        // flag true with URL "" yields false.
        return sharedPreferences.getBoolean(SP_KEY_SHOW_UN_READ_ + uuid, false) && !StringUtils.isEmpty(url);
    }

    /**
     * @param context context
     * @param uuid    设备uuid
     * @return 设备类型
     */
    public static String readDeviceType(Context context, String uuid) {
        // Null inputs give the same "" as a device that was never saved.
        if (context == null || uuid == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SP_KEY_DEVICE_UUID_ + uuid, "");
    }

    public static String getDeviceAttrs(Context context, String uuid) {
        if (context == null || uuid == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Returns item.attrs as last saved by saveDevice, or "" if nothing was saved.
        return sharedPreferences.getString(SP_KEY_DEVICE_ATTRS_ + uuid, "");
    }


    /**
     * 设备是否有AI服务
     *
     * @param context context
     * @param uuid    设备uuid
     * @return true 有AI服务
     */
    public static boolean readAI(Context context, String uuid) {
        if (context == null || uuid == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Returns false both for devices saved without AI data and for devices never saved.
        return sharedPreferences.getBoolean(SP_KEY_DEVICE_HAS_AI_ + uuid, false);
    }

    /**
     * 判断设备是否为分享设备
     *
     * @param context context
     * @param uuid    uuid
     * @return true 分享设备
     */
    public static boolean readIsShare(Context context, String uuid) {
        if (context == null || uuid == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SP_KEY_DEVICE_IS_SHARE_ + uuid, false);
    }


    /**
     * @param context context
     * @param uuid    设备uuid
     * @return 设备所在WiFi环境支持的GPS模式
     */
    public static int readDeviceGpsModel(Context context, String uuid) {
        if (context == null || uuid == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // 0 means either never saved or saved as 0; the two cases cannot be told apart.
        return sharedPreferences.getInt(SP_KEY_DEVICE_GPS_MODEL_ + uuid, 0);
    }


    /**
     * 保存设备所在WiFi环境支持的GPS模式
     *
     * @param context context
     * @param item    设备item
     * @param model   GPS模式
     */
    public static void saveDeviceGpsModel(Context context, DeviceItem item, int model) {
        if (context == null || item == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = sharedPreferences.edit();
        // Overwrites only the GPS mode for this uuid; the other per-device keys are untouched.
        sp.putInt(SP_KEY_DEVICE_GPS_MODEL_ + item.uuid, model);
        sp.apply();
    }

    /**
     * 保存全设备的UUID
     *
     * @param context context
     * @param items   设备列表
     */
    public static void saveAllDevice(Context context, List<DeviceItem> items) {
        if (context == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // A null or empty list stores "", which readAllDevices turns into an empty list.
        if (items != null && items.size() > 0) {
            for (DeviceItem item : items) {
                sb.append(item.uuid);
                sb.append(SP_KEY_ALL_DEVICES_UUID_SPLIT);
            }
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = sharedPreferences.edit();
        sp.putString(SP_KEY_ALL_DEVICES_UUID, sb.toString());
        // commit writes synchronously on the calling thread before returning, unlike the apply
        // calls in the other setters.
        sp.commit();
    }

    /**
     * @param context context
     * @return 返回本地存储的所有设备
     */
    public static List<String> readAllDevices(Context context) {
        // A fresh mutable list is returned on every call, even when context is null.
        List<String> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String uuids = sharedPreferences.getString(SP_KEY_ALL_DEVICES_UUID, "");
        if (!TextUtils.isEmpty(uuids)) {
            // "=" has no special meaning in the split regex; split drops trailing empty pieces and
            // the isEmpty check drops any others, so "a=b=" gives ["a", "b"].
            String[] split = uuids.split(SP_KEY_ALL_DEVICES_UUID_SPLIT);
            if (split != null && split.length > 0) {
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        list.add(s);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 清空本地存储的全部设备UUID
     *
     * @param context context
     */
    public static void clearAllDevice(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = sharedPreferences.edit();
        // Only the UUID list is cleared; the per-device keys for those uuids and the sentry keys
        // remain.
        sp.putString(SP_KEY_ALL_DEVICES_UUID, "");
        sp.commit();
    }

    /**
     * 获取sentry的UUID
     */
    public static String getSentryUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Returns the uuid last saved with saveDevice(context, item, true), or "" if there is
        // none.
        return sharedPreferences.getString(SP_KEY_SENTRY_DEVICE_UUID, "");
    }

    /**
     * 获取sentry的设备id
     */
    public static long getSentryDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no sentry device has been saved.
        return sharedPreferences.getLong(SP_KEY_SENTRY_DEVICE_DEVICE_ID, 0);
    }

    public static String getSentryUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SP_KEY_SENTRY_DEVICE_DEVICE_URL, "");
    }

    public static String getSentryBuyUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SP_KEY_SENTRY_DEVICE_DEVICE_BUY_URL, "");
    }


    /**
     * 是否设置图片裁剪
     *
     * @param context context
     * @param uuid    设备uuid
     * @return true 表示需要裁剪
     */
    public static boolean readDeviceImageAttrs(Context context, String uuid) {
        if (context == null || uuid == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Unknown devices and null inputs read as false, the same as a device saved as not needing
        // a crop.
        return sharedPreferences.getBoolean(SP_KEY_DEVICE_CROP_ + uuid, false);
    }


    /**
     * 保存是否裁剪图片标记
     *
     * @param context context
     * @param item    设备item
     */
    public static void saveDeviceImageAttrs(Context context, DeviceItem item) {
        if (context == null || item == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = sharedPreferences.edit();
        // The crop flag comes from DeviceItemHelper.isVerticalDevice(item), not from a value the
        // caller supplies.
        sp.putBoolean(SP_KEY_DEVICE_CROP_ + item.uuid, DeviceItemHelper.isVerticalDevice(item));
        sp.apply();
    }

    /**
     * @param context context
     * @param uuid    设备uuid
     * @return 设备的Rotation模式
     */
    public static int readDeviceRotation(Context context, String uuid) {
        if (context == null || uuid == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was saved.
        return sharedPreferences.getInt(SP_KEY_DEVICE_ROTATION_ + uuid, 0);
    }

    /**
     * 保存设备的Rotation模式
     *
     * @param context  context
     * @param item     设备item
     * @param rotation model
     */
    public static void saveDeviceRotation(Context context, DeviceItem item, int rotation) {
        if (context == null || item == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = sharedPreferences.edit();
        sp.putInt(SP_KEY_DEVICE_ROTATION_ + item.uuid, rotation);
        sp.apply();
    }


    // 设置未读消息
    public static void setUnReadCount(Context context, String uuid, int count) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Unlike saveCustomerInfo, this changes only the count and leaves the order URL and
        // show-unread flag as they are.
        edit.putInt(SP_KEY_UN_READ_COUNT_ + uuid, count);
        edit.apply();
    }

    public static int getUnReadCount(Context context, String uuid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no count is stored.
        return sharedPreferences.getInt(SP_KEY_UN_READ_COUNT_ + uuid, 0);
    }


    public static void saveRemotePushConfigure(Context context, String uuid, Object configure) {
        SharedPreferences prefs = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SharedPreferences.Editor editor = prefs.edit();
        // A null configure deletes the stored JSON, so getRemotePushConfigure then returns null.
        if (configure == null) {
            editor.remove(REMOTE_PUSH_CONFIG + uuid);
            editor.apply();
            return;
        }
        // Gson serializes the runtime object's fields but does not record its class, so the reader
        // must supply that class.
        String json = gson.toJson(configure);
        Log.i("RemotePushConfigure", "saveAdObject: " + json);
        editor.putString(REMOTE_PUSH_CONFIG + uuid, json);
        editor.apply();
    }


    public static Object getRemotePushConfigure(Context context, String uuid, Class<?> collectionType) {
         SharedPreferences prefs = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

        String json = prefs.getString(REMOTE_PUSH_CONFIG + uuid, "");
        Gson gson = new Gson();
        Log.i("RemotePushConfigure", "getAdObject: " + json);
        // When nothing is stored, null is returned without any parse attempt.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        // collectionType must match the shape of the saved object; the result is an instance of
        // that class, which the caller has to cast.
        return gson.fromJson(json, collectionType);
    }
}
