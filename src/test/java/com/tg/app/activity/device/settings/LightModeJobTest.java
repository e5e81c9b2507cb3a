package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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

/** Lights, from the settings hub: the light page opens the light modes, a mode the camera takes comes back to the light page. */
@RunWith(RobolectricTestRunner.class)
public class LightModeJobTest {

    @After
    public void dropCamera() {
        CameraHub.getInstance().removeCamera("cam-7");
    }

    @Test
    public void aModeTheCameraTakesComesBackToTheLightPage() {
        DeviceItem device = new DeviceItem();
        device.uuid = "cam-7";
        DeviceSettingsInfo settings = new DeviceSettingsInfo();
        settings.uuid = "cam-7";
        settings.doubleLight = 0;
        Camera camera = new Cs2Camera("cam-7");
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);

        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 11, settings, device);
        LightSettingsActivity lights = Robolectric.buildActivity(LightSettingsActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        TextView mode = lights.findViewById(com.tg.app.R.id.rl_settings_double_light).findViewById(com.tg.app.R.id.tv_item_text_content);
        assertEquals(lights.getString(com.welveto.custom.R.string.always_off), mode.getText().toString());

        lights.findViewById(com.tg.app.R.id.rl_settings_double_light).performClick();
        Intent open = shadowOf(lights).getNextStartedActivity();
        DoubleLightActivity page = Robolectric.buildActivity(DoubleLightActivity.class, open).setup().get();
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);

        ListView list = page.findViewById(com.tg.app.R.id.double_light_list);
        list.performItemClick(null, 0, 0);
        IOCtrlMsg sent = camera.ioCtrlQueue.stream().filter(m -> m.ioType == 32788).findFirst().get();
        assertEquals("auto is mode 2", 2, Packet.byteArrayToInt_Little(sent.ioCtrlBuf, 0));
        page.receiveIOCtrlData(32789, new byte[8]);
        shadowOf(Looper.getMainLooper()).idle();
        page.onBackClick();

        shadowOf(lights).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(lights.getString(com.welveto.custom.R.string.auto), mode.getText().toString());
    }
}
