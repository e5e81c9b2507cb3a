package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.R;
import com.tg.app.camera.TciCmdParking;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceSettingsInfo;
import com.zaldefen.view.SettingItemSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dashcam parking monitoring: the last known settings show until the device answers (scene 3 shows
 * both sensitivity and duration), and a change goes out as scene, sensitivity and hours together.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingMonitorJobTest {

    @Test
    public void lastSettingsShowAndAChangeSendsAllThree() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setInt(app, CarParkingSettingsActivity.KEY_SWITCH, 1);
        PreferenceUtil.setInt(app, CarParkingSettingsActivity.KEY_FLAG, 3);
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = "car-1";
        Intent intent = new Intent(app, CarParkingSettingsActivity.class)
                .putExtra("camera_ext_uuid", "car-1")
                .putExtra("settings_ext_device_info", info);
        CarParkingSettingsActivity screen = Robolectric.buildActivity(CarParkingSettingsActivity.class, intent).setup().get();

        assertTrue(((SettingItemSwitchView) screen.findViewById(R.id.time_lapse)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.motion_parking_sensitivity).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.motion_parking_times).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.motion_dparking_compactvideo).getVisibility());

        byte[] edit = TciCmdParking.parseParkingEdt(2, 3, 8);
        assertEquals(1, Packet.byteArrayToInt_Little(edit, 0));
        assertEquals(2, Packet.byteArrayToInt_Little(edit, 4));
        assertEquals(3, Packet.byteArrayToInt_Little(edit, 8));
        assertEquals(8, Packet.byteArrayToInt_Little(edit, 12));
        assertEquals(0, Packet.byteArrayToInt_Little(TciCmdParking.parseParkingEdt(0, 3, 8), 0));
    }
}
