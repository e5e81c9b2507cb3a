/*
 * Permission-request callback that keeps a DeviceListActivity reference; onGranted and onDenied
 * both have empty bodies, so neither result has any effect.
 */
package com.tg.app.activity.device;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public class DeviceListPermissionCallback implements OnPermissionCallback {

    /**
     * Stored by the constructor but not read by either callback method.
     */
    public final DeviceListActivity deviceListActivity;

    public DeviceListPermissionCallback(DeviceListActivity deviceListActivity) {
        this.deviceListActivity = deviceListActivity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
    }
}
