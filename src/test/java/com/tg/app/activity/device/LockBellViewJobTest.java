package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.app.helper.DeviceHelper;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A lock bell opens its live view with the unlock and talk controls, and the user can leave it again. */
@RunWith(RobolectricTestRunner.class)
public class LockBellViewJobTest {

    @Test
    public void anOpenedLockBellShowsItsControlsAndCanBeLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceItem item = new DeviceItem();
        item.uuid = "LOCK00000001";
        item.p2p_id = "LOCK00000001";
        item.name = "Front door lock";
        item.device_type = "lockbell";
        item.actived = 2;
        item.is_online = 1;
        DeviceHelper.openDevice(app, item, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ActivityController<LockBellViewActivity> controller = Robolectric.buildActivity(LockBellViewActivity.class, open).setup();
            LockBellViewActivity lockBell = controller.get();
            assertFalse(lockBell.findViewById(R.id.btn_lock_bell_unlock).isEnabled());
            View talking = lockBell.findViewById(R.id.microphoneBackground);
            assertEquals(View.GONE, talking.getVisibility());

            controller.pause().stop().destroy();
            assertEquals(View.GONE, talking.getVisibility());
        }
    }
}
