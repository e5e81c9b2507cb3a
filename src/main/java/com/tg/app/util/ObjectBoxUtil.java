/*
 * Holds the app's ObjectBox store and hands out boxes per entity; several getters forward to
 * ObjectBoxHelper instead. init must be called before any getter, because getters that use
 * boxStore return null while it is unset. Also replaces preset points per device and looks up a
 * Wi-Fi password by uuid.
 */
package com.tg.app.util;

import android.content.Context;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.bean.DevicePresetPoints_;
import com.tg.app.bean.DeviceReboot;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.bean.MyObjectBox;
import com.tg.app.bean.WifiItem;
import com.tg.app.bean.WifiItem_;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.MessageFilter;
import com.tg.data.helper.ObjectBoxHelper;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.OsdItem;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

/**
 * ObjectBox util
 *
 */


public class ObjectBoxUtil {
    public static final String TAG = "ObjectBoxUtil";
    /**
     * Set only by initBoxStore and null until init runs.
     */
    public static BoxStore boxStore;

    public static Box<DeviceItem> getDeviceItem() {
        return ObjectBoxHelper.getDeviceItem();
    }

    public static Box<FirmwareUpgrade> getFirmwareUpgrade() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(FirmwareUpgrade.class);
    }

    public static void init(Context context) {
        try {
            // If building the store throws, the directory from ObjectBoxHelper.getAndroidFilesDir
            // is deleted and the store is built again. That data is lost, and a second failure
            // reaches the caller.
            initBoxStore(context);
        } catch (Exception e) {
            FileUtil.deleteDirectory(ObjectBoxHelper.getAndroidFilesDir(context));
            //删除后重新初始化boxStore
            initBoxStore(context);
        }
        // The other stores are set up only after this one was built without an exception.
        ObjectBoxHelper.init(context);
        DeviceFeatureObjectBox.init(context);
    }

    public static void initBoxStore(Context context) {
        boxStore = MyObjectBox.builder()
                .androidContext(context)
                .maxReaders(256)
                .build();
    }

    /**
     * OSD
     *
     * @return box
     */
    public static Box<GetOsdRespBean> getGetOsdRespBean() {
        return ObjectBoxHelper.getGetOsdRespBean();
    }

    /**
     * OSD
     *
     * @return box
     */
    public static Box<OsdItem> getOsdItem() {
        return ObjectBoxHelper.getOsdItem();
    }

    /**
     * Settings
     *
     * @return box
     */
    public static Box<DeviceSettingsInfo> getDeviceSettingsInfo() {
        return ObjectBoxHelper.getDeviceSettingsInfo();
    }

    public static Box<MessageFilter> getMessageFilter() {
        return ObjectBoxHelper.getMessageFilter();
    }

    public static Box<DevicePresetPoints> getDevicePresetPoints() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(DevicePresetPoints.class);
    }

    public static void saveDevicePresetPoints(List<DevicePresetPoints> pointsList, String uuid) {
        Box<DevicePresetPoints> pointsBox = getDevicePresetPoints();
        // A null list leaves the stored points alone, while an empty list deletes every point for
        // the uuid.
        if (null == pointsBox || pointsList == null) return;
        List<DevicePresetPoints> list = pointsBox.query(DevicePresetPoints_.uuid.equal(uuid)).build().find();
        // Old points for the uuid go before the new ones are put. The new entries are stored as
        // given, so their own uuid fields decide where later lookups find them.
        pointsBox.remove(list);
        pointsBox.put(pointsList);
    }


    /**
     * Gives null when the store is not ready and an empty list when nothing matches.
     */
    public static List<DevicePresetPoints> getDevicePresetPoints(String uuid) {
        Box<DevicePresetPoints> pointsBox = getDevicePresetPoints();
        if (pointsBox != null) {
            return pointsBox.query(DevicePresetPoints_.uuid.equal(uuid)).build().find();
        }
        return null;
    }

    public static Box<DeviceReboot> getDeviceReboot() {
        if (boxStore == null) return null;
        return boxStore.boxFor(DeviceReboot.class);
    }

    public static Box<WifiItem> getWifiItem() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(WifiItem.class);
    }

    public static Box<LocalThumbnail> getLocalThumbnail() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(LocalThumbnail.class);
    }

    public static void updateSodRespBeanBox(GetOsdRespBean bean) {
        ObjectBoxHelper.updateSodRespBeanBox(bean);
    }

    /**
     * Gives "" when the store is not ready or no item matches the uuid. A stored null password
     * comes back as null.
     */
    public static String getPassword(String uuid) {
        Box<WifiItem> box = getWifiItem();
        if (null == box) {
            return "";
        }
        WifiItem item = box.query(WifiItem_.uuid.equal(uuid)).build().findFirst();
        if (null == item) {
            return "";
        }
        return item.password;
    }

}
