package com.brirolin.module.device.info;

import com.brirolin.module.device.info.switcher.DeviceAlarmSwitcherQueryService;
import com.brirolin.module.device.info.switcher.DeviceAlarmSwitcherQueryServiceImpl;

/**
 * Creates the services that read and change a device's information on the server.
 */
public final class DeviceInfoServiceManager {

    private DeviceInfoServiceManager() {
    }

    public static DeviceNameModifyService createDeviceNameModifyService() {
        return new DeviceNameModifyService();
    }

    public static DeviceAlarmSwitcherQueryService createDeviceAlarmSwitcherQueryService() {
        return new DeviceAlarmSwitcherQueryServiceImpl();
    }
}
