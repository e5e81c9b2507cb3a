package com.tg.data.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Device kinds decide which screen opens a device: a base kind, optionally with the low-power "lp" prefix. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceTypeHelperTest {

    @Test
    public void lowPowerPrefixKeepsTheKind() {
        assertTrue(DeviceTypeHelper.isCar("lpdrsim"));
        assertTrue(DeviceTypeHelper.isLpLockBell("LPLockBell"));
        assertFalse(DeviceTypeHelper.isLpLockBell("lockbell"));
        assertTrue(DeviceTypeHelper.isBattery4GDevice("lpsim"));
        assertFalse(DeviceTypeHelper.isBattery4GDevice("sim"));
        // Only a plain Wi-Fi camera is "only Wi-Fi"; a car recorder with a SIM is a 4G device.
        assertFalse(DeviceTypeHelper.isOnlyWifiDevice("lpwifi"));
        assertTrue(DeviceTypeHelper.hasSimCard("drsim"));
        assertTrue(DeviceTypeHelper.is4GDevice("drsim"));
        // Passive bells run on batteries without the prefix.
        assertTrue(DeviceTypeHelper.isBatteryDevice("pdoorbell"));
        assertFalse(DeviceTypeHelper.isBatteryDevice("doorbell"));
        assertFalse(DeviceTypeHelper.isLamp(null));
    }

    @Test
    public void attributesAndBindCodes() {
        assertTrue(DeviceTypeHelper.isBattery("{\"BatteryCam\":\"solar\"}"));
        assertTrue(DeviceTypeHelper.isSolar("{\"BatteryCam\":\"Solar\"}"));
        assertFalse(DeviceTypeHelper.isBattery("{\"BatteryCam\":\"no\"}"));
        assertFalse(DeviceTypeHelper.isBattery("not json"));
        assertTrue(DeviceTypeHelper.isWebrtc("{\"p2p\":\"tcp,WebRTC\"}"));
        assertTrue(DeviceTypeHelper.isLockBellCode("LOCKBELL:abc"));
        assertFalse(DeviceTypeHelper.isLockBellCode("lockbell:"));
    }
}
