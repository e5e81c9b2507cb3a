package com.brirolin.module.device.feature;

import com.alibaba.fastjson.JSON;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.welveto.custom.base.DeviceFeatureSettings;

import java.util.Arrays;

/**
 * Asks a connected camera for its feature list and settings (IO control 32804, a JSON
 * DeviceFeatureSettingsReq); the answer comes back through the camera's IO control listeners.
 */
public class DeviceInteraction {
    private static final String TAG = "DeviceInteraction";

    /** When the last request went out; requests closer than 1000 ms to it are dropped. */
    protected static long getFeatureTime;

    protected final Camera camera;

    public static DeviceInteraction create(Camera camera) {
        return new DeviceInteraction(camera);
    }

    public DeviceInteraction(Camera camera) {
        this.camera = camera;
    }

    public void getFeatureList() {
        TGLog.i(TAG, "getFeatureList: " + camera);
        if (camera == null) {
            return;
        }
        long current = System.currentTimeMillis();
        if (current - getFeatureTime < 1000) {
            return;
        }
        getFeatureTime = current;
        DeviceFeatureSettings.DeviceFeatureSettingsReq req = new DeviceFeatureSettings.DeviceFeatureSettingsReq();
        req.uuid = camera.uid;
        req.feature = Arrays.asList("AutoTracking", "SupportPTZ", "DayNight", "DoubleLight", "Microphone",
                "AlertSound", "MD-Capabilities", "Cap-Defence", "Cap-Zoom", "Cap-AI", "ExtInstructions",
                "MultiChannels", "G-Sensor");
        req.setting = Arrays.asList("SDFree", "SDTotal", "DeviceType", "vendor", "version", "SDRecordMode",
                "mirrorMode", "PowerFrequency", "trackMode", "nightVision", "doubleLightMode",
                "doubleLightStatus", "CVideoQuality", "Microphone", "AlertSound", "Buzzer", "MultiChannels");
        camera.sendIOCtrl(Camera.IOTYPE_GET_FEATURE_REQ, JSON.toJSONBytes(req));
    }
}
