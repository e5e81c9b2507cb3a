package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * Human close-up tracking, opened from the settings hub: the device's state sets the switch, a refused change turns it back.
 * Auto tracking: the switch sends the change to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class HumanTrackingJobTest {

    private static byte[] ints(int first, int second) {
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(first), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(second), 0, data, 4, 4);
        return data;
    }

    @After
    public void dropCamera() {
        CameraHub.getInstance().removeCamera("cam-track");
    }

    @Test
    public void deviceStateSetsTheSwitchAndARefusedChangeIsUndone() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-1";
        DeviceSettingsInfo settings = new DeviceSettingsInfo();
        settings.uuid = "dev-1";
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 319, settings, device);
        Intent next = shadowOf(hub).getNextStartedActivity();
        HumanoidActivity page = Robolectric.buildActivity(HumanoidActivity.class, next).setup().get();

        page.receiveIOCtrlData(845, ints(0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.closeupSwitch.isChecked());

        page.closeupSwitch.setChecked(false);
        page.receiveIOCtrlData(0x0001, ints(830, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the refused change is turned back", page.closeupSwitch.isChecked());
        assertEquals(page.getString(com.welveto.custom.R.string.setting_fail), ShadowToast.getTextOfLatestToast());

        page.closeupSwitch.setChecked(false);
        page.receiveIOCtrlData(0x0001, ints(830, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("an accepted change stays", page.closeupSwitch.isChecked());
    }

    @Test
    public void autoTrackingSwitchWithoutSettingsSendsTheChange() {
        Camera camera = new Cs2Camera("cam-track");
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);
        Intent open = new Intent().putExtra("camera_ext_uuid", "cam-track");
        AutoTrackingActivity page = Robolectric.buildActivity(AutoTrackingActivity.class, open).setup().get();
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);

        page.trackingSwitch.findViewById(com.tg.app.R.id.sw_settings_content).performClick();
        IOCtrlMsg sent = camera.ioCtrlQueue.stream().filter(m -> m.ioType == 32802).findFirst().get();
        assertEquals("tracking on", 1, Packet.byteArrayToInt_Little(sent.ioCtrlBuf, 0));
    }
}
