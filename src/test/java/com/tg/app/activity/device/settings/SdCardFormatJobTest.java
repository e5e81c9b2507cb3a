package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** SD card, from the settings hub: a confirmed format is sent, and the card's new state after it is shown. */
@RunWith(RobolectricTestRunner.class)
public class SdCardFormatJobTest {

    @After
    public void dropCamera() {
        CameraHub.getInstance().removeCamera("cam-8");
    }

    @Test
    public void aConfirmedFormatIsSentAndTheEmptiedCardShown() {
        Camera camera = new Cs2Camera("cam-8");
        SDCardStateActivity page = openPage(camera);

        page.findViewById(com.tg.app.R.id.formatbt).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.tg.app.R.id.btn_pos).performClick();
        assertTrue(camera.ioCtrlQueue.stream().anyMatch(m -> m.ioType == 896));

        byte[] formatted = new byte[8];
        page.receiveIOCtrlData(897, formatted);
        shadowOf(Looper.getMainLooper()).idle();
        page.receiveIOCtrlData(817, cardInfo(32768, 32768));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(page.getString(com.welveto.custom.R.string.format_success), ShadowToast.getTextOfLatestToast());
        assertEquals("0%", ((TextView) page.findViewById(com.tg.app.R.id.usetv)).getText().toString());
    }

    /** The camera reports itself connected again 3 s after the page opened: its answer 2.5 s later is still shown. */
    @Test
    public void aCardInfoAskedForAgainGetsItsOwnFiveSeconds() {
        Camera camera = new Cs2Camera("cam-8");
        SDCardStateActivity page = openPage(camera);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        camera.connect();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));

        page.receiveIOCtrlData(817, cardInfo(32768, 16384));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50%", ((TextView) page.findViewById(com.tg.app.R.id.usetv)).getText().toString());
    }

    private static byte[] cardInfo(int total, int free) {
        byte[] info = new byte[48];
        System.arraycopy(Packet.intToByteArray_Little(total), 0, info, 40, 4);
        System.arraycopy(Packet.intToByteArray_Little(free), 0, info, 44, 4);
        return info;
    }

    private static SDCardStateActivity openPage(Camera camera) {
        DeviceItem device = new DeviceItem();
        device.uuid = "cam-8";
        DeviceSettingsInfo settings = new DeviceSettingsInfo();
        settings.uuid = "cam-8";
        settings.total = 32768;
        settings.free = 8192;
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);

        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = hub.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        DeviceSettingHelper.doJump(hub, 4, settings, device);
        return Robolectric.buildActivity(SDCardStateActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
    }
}
