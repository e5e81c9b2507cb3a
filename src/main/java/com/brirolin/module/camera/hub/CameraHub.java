package com.brirolin.module.camera.hub;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.data.structure.Device;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraMgr;
import com.tg.app.camera.Cs2Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

/**
 * The app's one place to get the Camera of a device: it keeps one instance per uuid (in
 * CameraMgr), picks the transport from the device's connection info (WebRTC when the device speaks
 * tgwebrtc, the P2P session otherwise) and can fall back from WebRTC to P2P.
 */
public class CameraHub {
    public static final String TAG = "CameraHub";
    private static final String PROTOCOL_WEBRTC = "tgwebrtc";

    /** Connect to the device's own access point (LAN) instead of through the cloud. */
    public boolean enableLocalApConnect = false;
    public int userId;

    private static class Holder {
        private static final CameraHub INSTANCE = new CameraHub();
    }

    public static CameraHub getInstance() {
        return Holder.INSTANCE;
    }

    private CameraHub() {
    }

    public boolean isEnableLocalApConnect() {
        return enableLocalApConnect;
    }

    public void setEnableLocalApConnect(boolean enableLocalApConnect) {
        this.enableLocalApConnect = enableLocalApConnect;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Camera getCamera(String uuid) {
        return CameraMgr.getInstance().getCameraByUID(uuid);
    }

    /** The held camera for the device, or a new P2P camera made from its data. */
    public Camera getCamera(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return null;
        }
        Camera camera = CameraMgr.getInstance().createCamera(deviceItem);
        if (camera != null && enableLocalApConnect) {
            camera.enableLanSearch();
        }
        return camera;
    }

    /** The camera for a device's connection info, a held one of the same uuid first. */
    public Camera getCamera(Device device) {
        return getCamera(device, true);
    }

    /**
     * The camera for a device's connection info. useCache hands back a held instance of the same
     * uuid; otherwise a held one is replaced.
     */
    public synchronized Camera getCamera(Device device, boolean useCache) {
        if (device == null || TextUtils.isEmpty(device.getUuid())) {
            return null;
        }
        String uuid = device.getUuid();
        Camera camera = getCamera(uuid);
        if (camera != null && useCache) {
            if (!TextUtils.isEmpty(device.getPassword())) {
                camera.checkPwd = device.getPassword();
            }
            return camera;
        }
        if (camera != null) {
            CameraMgr.getInstance().removeCamera(camera);
        }
        camera = isWebrtc(device) ? createWebrtcCamera(device) : createP2pCamera(device);
        if (camera != null) {
            CameraMgr.getInstance().addCamera(camera);
        }
        TGLog.i(TAG, "getCamera " + uuid + " -> " + camera);
        return camera;
    }

    private boolean isWebrtc(Device device) {
        String attributes = device.getAttributes();
        if (!TextUtils.isEmpty(attributes)) {
            try {
                JSONObject json = JSON.parseObject(attributes);
                if (json != null && PROTOCOL_WEBRTC.equals(json.getString("protocol"))) {
                    return true;
                }
            } catch (RuntimeException e) {
                TGLog.i(TAG, "bad attributes " + attributes);
            }
        }
        return false;
    }

    private Camera createWebrtcCamera(Device device) {
        String iceServers = device.getIceServers() == null ? "" : JSON.toJSONString(device.getIceServers());
        Camera camera = new WebrtcCamera(String.valueOf(userId), device.getUuid(), "", device.getDeviceType(), iceServers);
        camera.checkPwd = device.getPassword();
        camera.deviceName = device.getName();
        if (enableLocalApConnect) {
            camera.enableLanSearch(device.getPassword());
        }
        return camera;
    }

    private Camera createP2pCamera(Device device) {
        String p2pId = device.getP2pId() == null ? "" : device.getP2pId().split(",")[0];
        if (TextUtils.isEmpty(p2pId)) {
            return null;
        }
        Camera camera = new Cs2Camera(device.getUuid(), p2pId, device.getName(), device.getPassword());
        camera.setDeviceType(device.getDeviceType());
        if (enableLocalApConnect) {
            camera.enableLanSearch();
        }
        return camera;
    }

    /** A WebRTC camera can fall back to the P2P session when the device has a P2P id. */
    public boolean supportDowngrade(Device device) {
        if (device == null) {
            return false;
        }
        Camera camera = getCamera(device.getUuid());
        return camera instanceof WebrtcCamera && !TextUtils.isEmpty(device.getP2pId());
    }

    /** Replaces the device's WebRTC camera by a P2P one. */
    public synchronized Camera downgrade(Device device) {
        if (!supportDowngrade(device)) {
            return null;
        }
        CameraMgr.getInstance().removeCameraByUID(device.getUuid());
        Camera camera = createP2pCamera(device);
        if (camera != null) {
            CameraMgr.getInstance().addCamera(camera);
        }
        return camera;
    }

    public void addCamera(Camera camera) {
        CameraMgr.getInstance().addCamera(camera);
    }

    public void updateCamera(DeviceItem deviceItem) {
        CameraMgr.getInstance().updateCamera(deviceItem);
    }

    public void removeCamera(Camera camera) {
        CameraMgr.getInstance().removeCamera(camera);
    }

    public void removeCamera(String uuid) {
        CameraMgr.getInstance().removeCameraByUID(uuid);
    }

    public void removeAll() {
        CameraMgr.getInstance().removeAll();
    }
}
