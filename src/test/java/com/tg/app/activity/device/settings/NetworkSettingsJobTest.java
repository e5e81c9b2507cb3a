package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.adapter.IPSettingAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.zaldefen.view.IPEditText;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.SMsgAVIoctrlIPCONFIGRespBean;
import com.welveto.custom.base.SettingData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A camera's fixed address: the page shows the device's one, and keeps a typed one once the device accepts it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsJobTest {

    @After
    public void dropCamera() {
        CameraHub.getInstance().removeCamera("cam-dhcp");
    }

    @Test
    public void typedAddressIsKeptWhenTheDeviceAcceptsIt() {
        SMsgAVIoctrlIPCONFIGRespBean config = new SMsgAVIoctrlIPCONFIGRespBean();
        config.bDhcpEnabled = 0;
        config.setIp("10.0.0.20");
        config.setNetmask("255.255.255.0");
        config.setGateway("10.0.0.1");
        config.setDns1("10.0.0.1");
        config.setDns2("10.0.0.2");
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = "cam-net";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingsActivity.class)
                .putExtra("settings_ext_device_info", info)
                .putExtra(NetworkSettingsActivity.NETWORK_CONFIG, config);
        NetworkSettingsActivity screen = Robolectric.buildActivity(NetworkSettingsActivity.class, intent).setup().get();
        IPEditText ip = screen.findViewById(R.id.settings_ip);
        assertEquals("10.0.0.20", ip.getIpText());

        ip.setIpText("10.0.0.30");
        screen.receiveIOCtrlData(1, answer(1120, -1));
        assertEquals(screen.getString(com.welveto.custom.R.string.alert_sound_custom_save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(com.module.commonui.R.id.text_toolbar_right2).getVisibility());
        assertEquals("10.0.0.20", new String(screen.ipConfig.ip).trim());

        screen.receiveIOCtrlData(1, answer(1120, 0));
        assertEquals(screen.getString(com.welveto.custom.R.string.alert_sound_custom_save_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("10.0.0.30", new String(screen.ipConfig.ip).trim());
    }

    @Test
    public void automaticAddressIsSavedWithoutTypedFields() {
        Camera camera = new Cs2Camera("cam-dhcp");
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = "cam-dhcp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingsActivity.class)
                .putExtra("settings_ext_device_info", info);
        NetworkSettingsActivity screen = Robolectric.buildActivity(NetworkSettingsActivity.class, intent).setup().get();

        // No address was given: the user looks at manual, goes back to automatic and saves.
        screen.findViewById(R.id.tv_manu_config).performClick();
        screen.findViewById(R.id.tv_auto_config).performClick();
        screen.findViewById(com.module.commonui.R.id.text_toolbar_right2).performClick();
        assertTrue(camera.ioCtrlQueue.stream().anyMatch(m -> m.ioType == 1120));
    }

    @Test
    public void aDotTypedInsideAnAddressPartIsDropped() {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = "cam-dot";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingsActivity.class)
                .putExtra("settings_ext_device_info", info);
        NetworkSettingsActivity screen = Robolectric.buildActivity(NetworkSettingsActivity.class, intent).setup().get();
        IPEditText ip = screen.findViewById(R.id.settings_ip);
        ip.setIpText("192.168.1.20");

        // The user puts the cursor inside "168" and types a dot.
        ip.secondText.getText().insert(1, ".");
        assertEquals("192.168.1.20", ip.getIpText());
    }

    /** An address row with no address, drawn in a row that showed another address, shows none. */
    @Test
    public void anAddressRowWithNoAddressClearsARecycledRowsAddress() {
        ArrayList<SettingData> rows = new ArrayList<>();
        rows.add(new SettingData("IP", "10.0.0.20", 0));
        rows.add(new SettingData("Gateway", "", 0));
        IPSettingAdapter adapter = new IPSettingAdapter(rows, RuntimeEnvironment.getApplication());
        IPSettingAdapter.ViewHolder holder = adapter.new ViewHolder();
        holder.item = new TextView(RuntimeEnvironment.getApplication());
        holder.mIPEditText = new IPEditText(RuntimeEnvironment.getApplication(), null);
        holder.mIPEditText.setIpText("10.0.0.20");
        View row = new FrameLayout(RuntimeEnvironment.getApplication());
        row.setTag(holder);

        adapter.getView(1, row, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Gateway", holder.item.getText().toString());
        assertNull(holder.mIPEditText.getIpText());
        assertEquals("", holder.mIPEditText.firstText.getText().toString());
    }

    private static byte[] answer(int command, int result) {
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(command), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(result), 0, data, 4, 4);
        return data;
    }
}
