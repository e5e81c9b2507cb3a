/*
 * Builds and sends a feature-and-settings query for the device behind a DeviceFacade.
 * getFeatureList rate-limits itself with getFeatureTime from the base class and fills a request
 * with the device id, a list of feature names and a list of setting keys. It then serialises the
 * request with fastjson and sends it through DeviceCmdHelper as an IOTYPE_GET_FEATURE_REQ control
 * command.
 */
package com.tg.app.sdk;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceCameraInteraction extends DeviceInteraction {
    public final DeviceFacade deviceFacade;
    public static DeviceCameraInteraction create(DeviceFacade deviceFacade) {
        return new DeviceCameraInteraction(deviceFacade);
    }

    public DeviceCameraInteraction(DeviceFacade deviceFacade) {
        // The base class is built with null; this class keeps its own facade.
        super(null);
        this.deviceFacade = deviceFacade;
    }

    @Override
    public void getFeatureList() {
        TGLog.i("DeviceInteraction", "getFeatureList: " + deviceFacade);
        if (deviceFacade == null) {
            return;
        }
        long current = System.currentTimeMillis();
        // Calls within 1000 ms of the last sent request return early. For example, last sent at
        // 5000, a call at 5800 returns and a call at 6000 sends. The time is updated only when a
        // request goes out.
        if (current - getFeatureTime < 1000) {
            return;
        }
        getFeatureTime = current;
        DeviceFeatureSettings.DeviceFeatureSettingsReq req = new DeviceFeatureSettings.DeviceFeatureSettingsReq();
        req.uuid = deviceFacade.getDeviceId();
        List<String> options = new ArrayList<>();

        options.add("AutoTracking");
        options.add("SupportPTZ");
        options.add("DayNight");
        options.add("DoubleLight");
        options.add("Microphone");
        options.add("AlertSound");

        options.add("MD-Capabilities");

        options.add("Cap-Defence");

        options.add("Cap-Zoom");

        options.add("Cap-AI");

        options.add("ExtInstructions");

        options.add("MultiChannels");

        options.add("G-Sensor");

        req.feature = options;

        // Arrays.asList gives a fixed-size list, unlike the ArrayList used for features.
        List<String> setting = Arrays.asList(
                "SDFree",
                "SDTotal",
                "DeviceType",
                "vendor",
                "version",
                "SDRecordMode",

                "mirrorMode",
                "PowerFrequency",
                "trackMode",
                "nightVision",
                "doubleLightMode",
                "doubleLightStatus",
                "CVideoQuality",
                "Microphone","AlertSound","Buzzer","MultiChannels");
        req.setting = setting;
        byte[] data = JSON.toJSONBytes(req);

        DeviceCmdHelper.sendIOCtrl(deviceFacade, Camera.IOTYPE_GET_FEATURE_REQ, data);
    }
}
