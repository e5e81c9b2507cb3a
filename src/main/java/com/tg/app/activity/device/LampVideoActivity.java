/*
 * DeviceListActivity variant that turns off double-back-to-exit and reports home layout style 0.
 */
package com.tg.app.activity.device;

public class LampVideoActivity extends DeviceListActivity {
    @Override
    public boolean requiresDoubleBackToExit() {
        return false;
    }

    @Override
    public int getHomeLayoutStyle() {
        return 0;
    }
}
