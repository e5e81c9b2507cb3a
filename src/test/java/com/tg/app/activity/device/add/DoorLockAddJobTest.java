package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A lock bell is added through its guide into the Wi-Fi set-up, or over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockAddJobTest {

    private static Intent openGuide(int entry) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddDoorLockActivity.class)
                .putExtra(AddDoorLockActivity.ADD_FROM, AddDoorLockActivity.ADD_FROM_LOCK_BELL);
        AddDoorLockActivity lock = Robolectric.buildActivity(AddDoorLockActivity.class, start).setup().get();
        lock.findViewById(entry).performClick();
        Intent guide = shadowOf(lock).getNextStartedActivity();
        assertEquals(AddLockBellActivity.class.getName(), guide.getComponent().getClassName());

        AddLockBellActivity bell = Robolectric.buildActivity(AddLockBellActivity.class, guide).setup().get();
        ((CheckBox) bell.findViewById(R.id.cb_message_filter_device_all)).setChecked(true);
        bell.findViewById(R.id.hear_tips_button).performClick();
        return shadowOf(bell).getNextStartedActivity();
    }

    @Test
    public void theQrEntryLeadsToTheLockBellWifiSetupWithABindToken() {
        Intent wifi = openGuide(R.id.qrcode_add_rel);
        assertEquals(ApSetWifiActivityEx.class.getName(), wifi.getComponent().getClassName());
        assertEquals("lockbell", wifi.getStringExtra("device_type"));
        assertTrue(wifi.getStringExtra("wifi_uuid").matches("and_.{5}"));
    }

    @Test
    public void theBluetoothEntryLeadsToTheBluetoothDeviceChoice() {
        Intent next = openGuide(R.id.bluetooth_add_rel);
        assertEquals(SelectBluetoothDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theApEntryOpensTheLockBellHotspotGuide() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddDoorLockActivity.class)
                .putExtra(AddDoorLockActivity.ADD_FROM, AddDoorLockActivity.ADD_FROM_LOCK_BELL);
        AddDoorLockActivity lock = Robolectric.buildActivity(AddDoorLockActivity.class, start).setup().get();
        lock.findViewById(R.id.ap_add_rel).performClick();
        Intent guide = shadowOf(lock).getNextStartedActivity();
        assertEquals(ApGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(ApGuideActivity.DEVICE_DOOR_LOCK, guide.getIntExtra(ApGuideActivity.AP_GUIDE_TYPE, 0));
        assertEquals("lockbell", guide.getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE"));
    }
}
