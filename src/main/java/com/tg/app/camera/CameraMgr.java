/*
 * Keeps a process-wide list of Camera objects, one per device uuid, and builds, refreshes and
 * connects them from DeviceItem records fetched elsewhere. connect is the usual entry point: it
 * creates a Cs2Camera through createCamera when no camera with that uuid exists, otherwise it
 * refreshes the existing one through updateCamera, then starts a connection only when asked and
 * allowed. Every removal path disconnects a camera before dropping it from the list.
 */
package com.tg.app.camera;

import android.text.TextUtils;

import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.config.BriroLinConfig;
import com.tg.data.bean.DeviceItem;

import java.util.LinkedList;
import java.util.List;

public class CameraMgr {
    /**
     * Lookups scan this list in order and return the first camera whose uid matches, so at most
     * one camera per uid is expected.
     */
    private final List<Camera> mCameraList = new LinkedList<>();

    /**
     * The JVM creates sInstance when getInstance is first called, and class initialization runs
     * only once.
     */
    private static class SingletonHolder {
        private static final CameraMgr sInstance = new CameraMgr();
    }

    public static CameraMgr getInstance() {
        return SingletonHolder.sInstance;
    }

    private CameraMgr() {

    }

    public Camera getCameraByUID(String uid) {
        for (final Camera camera : mCameraList) {
            if (camera == null) {
                continue;
            }
            // A null or empty uid matches nothing, so the method returns null without matching any
            // camera.
            if (!StringUtils.isEmpty(uid)) {
                if (uid.equals(camera.uid)) {
                    return camera;
                }
            }
        }
        return null;
    }

    public void addCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        // contains compares with equals, so adding the same camera again leaves the list
        // unchanged.
        if (mCameraList.contains(camera)) {
            return;
        }
        mCameraList.add(camera);
    }

    public void removeCameraByUID(String uid) {
        if (!StringUtils.isEmpty(uid)) {
            // An unknown uid makes getCameraByUID return null, which removeCamera ignores.
            removeCamera(getCameraByUID(uid));
        }
    }

    public void removeCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        // The camera is disconnected before it is removed, so no camera leaves the list still
        // connected.
        camera.disconnect();
        mCameraList.remove(camera);
    }

    public void removeAll() {
        for (Camera camera : mCameraList) {
            if (camera == null) {
                continue;
            }
            camera.disconnect();
        }
        mCameraList.clear();
    }

    public Camera createCamera(DeviceItem deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        Camera camera = getCameraByUID(deviceInfo.uuid);
        // An existing camera only gets its device type refreshed here; the rest of its fields are
        // left as they were.
        if (camera != null) {
            camera.setDeviceType(deviceInfo.device_type);
            return camera;
        }
        // p2p_id may hold several comma-separated ids, and only the first is used: "A1,B2" gives
        // "A1", while ",B2" gives "" and no camera is created.
        String p2pid = deviceInfo.p2p_id == null ? "" : deviceInfo.p2p_id.split(",", -1)[0];
        if (TextUtils.isEmpty(p2pid)) {
            return null;
        }
        camera = new Cs2Camera(deviceInfo.uuid, p2pid, deviceInfo.name, deviceInfo.password);
        camera.deviceId = deviceInfo.id;
        camera.preConnect = deviceInfo.preconnect;
        camera.device_type = deviceInfo.device_type;
        camera.is_online = deviceInfo.is_online;
        camera.setDeviceType(deviceInfo.device_type);
        // With LAN login enabled the shared flag, DES key and platform are not copied.
        if (BriroLinConfig.LOCAL_LOGIN_ENABLE) {
            camera.enableLanSearch();
        } else {
            // Any bind_type other than 1 marks the camera as shared.
            camera.isShared = deviceInfo.bind_type != 1;
            camera.desKey = deviceInfo.des_key;
            camera.p2pPlatform = deviceInfo.p2p_platform;
        }
        addCamera(camera);
        return camera;
    }

    private boolean canConnect(DeviceItem deviceInfo) {
        // Non-4G devices can always connect; 4G devices only when is_online equals 1.
        return !DeviceHelper.is4GDevice(deviceInfo) || deviceInfo.is_online == 1;
    }

    public void updateCamera(DeviceItem deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        Camera camera = getCameraByUID(deviceInfo.uuid);
        if (camera == null) {
            return;
        }

        String p2pid = deviceInfo.p2p_id == null ? "" : deviceInfo.p2p_id.split(",", -1)[0];
        // An empty first id keeps the p2pid the camera already had.
        if (!TextUtils.isEmpty(p2pid)) {
            camera.p2pid = p2pid;
        }
        camera.deviceId = deviceInfo.id;
        camera.preConnect = deviceInfo.preconnect;
        camera.deviceName = deviceInfo.name;
        camera.checkPwd = deviceInfo.password;
        camera.device_type = deviceInfo.device_type;
        camera.is_online = deviceInfo.is_online;
        camera.setDeviceType(deviceInfo.device_type);
        if (BriroLinConfig.LOCAL_LOGIN_ENABLE) {
            camera.enableLanSearch();
        } else {
            camera.isShared = deviceInfo.bind_type != 1;
            camera.desKey = deviceInfo.des_key;
            camera.p2pPlatform = deviceInfo.p2p_platform;

            // drop the connection of a device that went offline
            if (!DeviceHelper.isOnline(deviceInfo)) {
                // Offline handling only runs when LAN login is disabled.
                if (camera.isConnected()) {
                    camera.disconnect();
                }
            }
        }

    }

    public Camera connect(DeviceItem deviceInfo, boolean isConnect) {
        if (deviceInfo == null) {
            return null;
        }
        TGLog.d("Camera-log", "force = " + isConnect);
        Camera camera = getCameraByUID(deviceInfo.uuid);
        if (camera == null) {
            camera = createCamera(deviceInfo);
        } else {
            updateCamera(deviceInfo);
        }
        if (camera == null) {
            return null;
        }
        // Any state other than not connected, for example already connected, returns the camera
        // without starting another connection.
        if(!camera.isNotConnected()) {
            TGLog.d("Camera-log","connected：" + camera.deviceName);
            return camera;
        }
        // With isConnect false, or a 4G device that is not online, the camera is still returned
        // but not connected.
        if (isConnect && canConnect(deviceInfo)) {
            camera.connect();
        }
        return camera;
    }
}
