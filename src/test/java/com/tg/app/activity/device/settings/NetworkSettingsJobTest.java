package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.tg.app.R;
import com.zaldefen.view.IPEditText;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.SMsgAVIoctrlIPCONFIGRespBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A camera's fixed address: the page shows the device's one, and keeps a typed one once the device accepts it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsJobTest {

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

    private static byte[] answer(int command, int result) {
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(command), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(result), 0, data, 4, 4);
        return data;
    }
}
