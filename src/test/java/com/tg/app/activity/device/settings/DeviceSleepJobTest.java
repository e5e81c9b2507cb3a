package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A 4G camera's sleep time: the stored time is ticked, each row is a time, and a pick goes to the hub. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSleepJobTest {

    @Test
    public void pickedSleepTimeGoesToTheSettingsHub() {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = "cam-4g";
        info.sleepTime = 600000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySleep4GActivity.class)
                .putExtra("settings_ext_device_info", info);
        PlaySleep4GActivity screen = Robolectric.buildActivity(PlaySleep4GActivity.class, intent).setup().get();
        List<DeviceSettingsInfo> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                sent.add(i.getParcelableExtra("settings_ext_device_info"));
            }
        }, new IntentFilter("Intent_action_device_settings"));

        assertEquals(screen.sleepTimeOptions.length, screen.dataList3.size());
        assertEquals(1, screen.dataList3.get(1).getFlag());
        ListView list = screen.getListView();
        int last = list.getHeaderViewsCount() + screen.dataList3.size() - 1;
        list.performItemClick(null, last, last);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sent.size());
        assertEquals(900000, sent.get(0).sleepTime);
    }
}
