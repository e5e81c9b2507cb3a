/*
 * Keeps one app-wide list of DeviceFacade objects matched by device uuid. The get-or-create
 * methods return a cached facade or build and add a new one. connect starts an early connection
 * only for online devices. The remove methods disconnect a facade before dropping it. Lookups scan
 * the list in order and return the first facade whose device id equals the uuid.
 */
package com.tg.app.helper;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.data.structure.Device;
import com.brirolin.core.device.facade.DeviceFacade;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/***
 * Device Facade 管理类
 */
public class DeviceFacadeMgr {
    public static final String TAG = "CameraHub";
    /**
     * A plain LinkedList that is scanned in order; the get-or-create methods look a uuid up before
     * adding, so they add no second facade for a uuid already listed.
     */
    public final List<DeviceFacade> facades = new LinkedList<>();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public boolean enableLocalApConnect = false;

    public DeviceFacadeMgr() {
    }

    public static DeviceFacadeMgr getInstance() {
        // The InstanceHolder class builds its single instance when it is first loaded, so every
        // call returns the same object.
        return InstanceHolder.getInstance2();
    }

    public void add(DeviceFacade deviceFacade) {
        // A null facade is ignored, and so is one the list already contains by equals; the uuid is
        // not compared here.
        if (deviceFacade != null && !facades.contains(deviceFacade)) {
            facades.add(deviceFacade);
        }
    }

    public boolean isEnableLocalApConnect() {
        return enableLocalApConnect;
    }

    public void setEnableLocalApConnect(boolean enableLocalApConnect) {
        this.enableLocalApConnect = enableLocalApConnect;
    }

    /***
     * 设备在线时提前建立连接
     * @param freeDeviceItem 设备信息
     */
    public void connect(DeviceItem freeDeviceItem) {
        // The facade is fetched or created even when the device is offline, but only an online
        // device gets preConnect 1 and a connect call.
        DeviceFacade deviceFacade = getDeviceFacade(freeDeviceItem);
        if (deviceFacade == null) return;
        if (freeDeviceItem.isOnline()) {
            deviceFacade.setPreConnect(1);
            deviceFacade.connect();
        }
    }

    /**
     * Get-or-create by a bare uuid; unlike the DeviceItem and Device overloads, an empty uuid is
     * not rejected here.
     */
    public DeviceFacade createDeviceFacade(String uuid) {
        DeviceFacade facade = getDeviceFacade(uuid);
        if (facade != null) {
            TGLog.i(TAG, "createCamera: got cached camera");
            return facade;
        }
        facade = new DeviceFacade(uuid);
        this.add(facade);
        TGLog.i(TAG, "createCamera: final instance = " + facade);
        return facade;
    }

    public DeviceFacade getDeviceFacade(DeviceItem device) {
        // A null item or an empty uuid returns null without creating a facade.
        if (device == null || StringUtils.isEmpty(device.uuid)) {
            TGLog.i(TAG, "createCamera: device item is null");
            return null;
        }
        DeviceFacade facade = getDeviceFacade(device.uuid);
        if (facade != null) {
            TGLog.i(TAG, "createCamera: got cached camera");
            return facade;
        }
        facade = new DeviceFacade(device.uuid);
        this.add(facade);
        TGLog.i(TAG, "createCamera: final instance = " + facade);
        return facade;
    }


    public DeviceFacade getDeviceFacade(Device device) {
        // Same get-or-create as the DeviceItem overload, keyed by Device.getUuid.
        if (device == null || StringUtils.isEmpty(device.getUuid())) {
            TGLog.i(TAG, "createCamera: device item is null");
            return null;
        }
        DeviceFacade facade = getDeviceFacade(device.getUuid());
        if (facade != null) {
            TGLog.i(TAG, "createCamera: got cached camera");
            return facade;
        }
        facade = new DeviceFacade(device.getUuid());
        this.add(facade);
        TGLog.i(TAG, "createCamera: final instance = " + facade);
        return facade;
    }

    public void remove(DeviceFacade facade) {
        if (facade != null) {
            // Disconnects before taking the facade out of the list, so a removed facade is not
            // left connected.
            facade.disconnect();
            facades.remove(facade);
        }
    }

    public void remove(String uuid) {
        // An empty uuid, or one with no matching facade, does nothing.
        if (!StringUtils.isEmpty(uuid)) {
            DeviceFacade facade = this.getDeviceFacade(uuid);
            if (facade != null) {
                remove(facade);
            }
        }
    }

    public void removeAll() {
        Iterator<DeviceFacade> f = facades.iterator();
        while (f.hasNext()) {
            DeviceFacade facade = f.next();
            if (facade != null) {
                // Every listed facade is disconnected before the list is cleared; null entries are
                // skipped.
                facade.disconnect();
            }
        }
        facades.clear();
    }

    public DeviceFacade getDeviceFacade(String uuid) {
        if (StringUtils.isEmpty(uuid)) {
            return null;
        }
        if (!facades.isEmpty()) {
            Iterator<DeviceFacade> f = facades.iterator();
            while (f != null && f.hasNext()) {
                DeviceFacade facade = f.next();
                if (facade != null) {
                    String deviceId = uuid;
                    // The first facade in list order whose getDeviceId equals uuid is returned;
                    // with no match the result is null.
                    if (!StringUtils.isEmpty(deviceId) && deviceId.equals(facade.getDeviceId())) {
                        return facade;
                    }
                }
            }
        }
        return null;
    }

    public static class InstanceHolder {
        public final static DeviceFacadeMgr INSTANCE = new DeviceFacadeMgr();

        public static DeviceFacadeMgr getInstance2() {
            return INSTANCE;
        }
    }
}
