/*
 * Static checks on how cloud storage applies to a device and one of its messages: whether the
 * device has any cloud ability, whether its cloud storage covers the message's start time, and
 * whether to show a lock.
 */
package com.tg.app.activity.tools;

import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.MessageDataBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudStorageHelper {
    @NotNull
    public static final CloudStorageHelper INSTANCE = new CloudStorageHelper();

    private CloudStorageHelper() {
    }

    public static boolean hasCloudAbility(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }
        // Either flag is enough.
        return deviceItem.haveStorage || deviceItem.isHasCloudSentryServerFlag();
    }

    public static boolean isCloudAvailable(@Nullable DeviceItem deviceItem, @Nullable MessageDataBean.ItemsBean itemsBean, boolean devicePermission) {
        if (deviceItem == null || itemsBean == null) {
            return false;
        }
        return DeviceItemHelper.hasCloudStorage(deviceItem, itemsBean.getStart_time());
    }

    public static boolean showLock(@Nullable DeviceItem deviceItem, @Nullable MessageDataBean.ItemsBean itemsBean, boolean devicePermission) {
        // True only for a cloud-capable device whose storage misses this message; e.g. haveStorage
        // true with a null itemsBean gives true, a null device gives false.
        return !isCloudAvailable(deviceItem, itemsBean, devicePermission) && hasCloudAbility(deviceItem);
    }
}
