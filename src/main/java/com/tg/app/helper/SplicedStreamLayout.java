/*
 * Derives aspect ratios and heights for stacked, side-by-side and lens layouts from one decoded
 * size per device. rememberDecodedSize writes "width:height" to a private SharedPreferences file
 * under the lowercased uuid. getDecodedSize parses it and falls back to the default on any bad
 * entry.
 */
package com.tg.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;

import java.util.Locale;

/**
 * 按设备 UUID 保存拼接单路流已确认的解码尺寸，用于计算宽高比；无有效缓存时使用默认尺寸。
 */
public final class SplicedStreamLayout {
    /**
     * Name of the private preferences file holding one entry per device.
     */
    static final String PREFERENCES = "spliced_stream_decoded_size_v1";
    public static final int[] defaultDecodedSize = new int[]{16, 18};

    /**
     * With the 16x18 default this is 16/18, about 0.889.
     */
    public static double getStackedAspectRatio(Context context, DeviceItem deviceItem) {
        int[] size = getDecodedSize(context, deviceItem);
        return (double) size[0] / size[1];
    }

    /**
     * Four times the stacked ratio, e.g. about 3.556 with the default.
     */
    public static double getSideBySideAspectRatio(Context context, DeviceItem deviceItem) {
        return getStackedAspectRatio(context, deviceItem) * 4d;
    }

    /**
     * Twice the stacked ratio, e.g. about 1.778 with the default.
     */
    public static double getLensAspectRatio(Context context, DeviceItem deviceItem) {
        return getStackedAspectRatio(context, deviceItem) * 2d;
    }

    public static int getStackedHeight(Context context, DeviceItem deviceItem, int width) {
        if (width <= 0) return 0;
        int[] size = getDecodedSize(context, deviceItem);
        // Long math avoids overflow, and the result rounds down to an even value of at least 2.
        // Example: width 100 with 16x18 gives 1800/32 = 56, times 2 = 112.
        long height = Math.max(1L, ((long) width * size[1]) / ((long) size[0] * 2L)) * 2L;
        // The cap is itself even, so the result stays even.
        return (int) Math.min(Integer.MAX_VALUE - 1L, height);
    }

    public static boolean rememberDecodedSize(Context context, DeviceItem deviceItem, int width,
                                              int height) {
        String key = toPreferenceKey(deviceItem);
        // The height floor of 2 matches the check in getDecodedSize, so any stored value is later
        // accepted.
        if (context == null || key == null || width <= 0 || height < 2 ||
                !DeviceItemHelper.isSplicedSingleStream(deviceItem)) return false;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String value = width + ":" + height;
        try {
            // An equal stored value returns false, so true means a new size was written.
            if (value.equals(preferences.getString(key, null))) return false;
        } catch (ClassCastException ignored) {
        }
        preferences.edit().putString(key, value).apply();
        return true;
    }

    public static int[] getDecodedSize(Context context, DeviceItem deviceItem) {
        String key = toPreferenceKey(deviceItem);
        if (context == null || key == null) return defaultDecodedSize;
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String value = preferences.getString(key, null);
            if (value == null) return defaultDecodedSize;
            // The -1 limit keeps empty parts, so "16:" splits into two parts. Parsing the empty
            // one then throws NumberFormatException, which is caught below.
            String[] parts = value.split(":", -1);
            if (parts.length != 2) return defaultDecodedSize;
            int width = Integer.parseInt(parts[0]);
            int height = Integer.parseInt(parts[1]);
            return width <= 0 || height < 2 ? defaultDecodedSize : new int[]{width, height};
        } catch (IllegalArgumentException | ClassCastException ignored) {
            // 损坏的偏好回退到默认尺寸。
            return defaultDecodedSize;
        }
    }

    public static String toPreferenceKey(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.uuid == null || deviceItem.uuid.isEmpty()) return null;
        // Lowercasing with Locale.ROOT maps uuids that differ only in case to one entry,
        // regardless of device locale.
        return deviceItem.uuid.toLowerCase(Locale.ROOT);
    }
}
