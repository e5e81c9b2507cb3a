package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norrator.icam365.LoopbackBackend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A 4G dash cam added by its uuid counts down while it calls in; its add event ends the wait. */
@RunWith(RobolectricTestRunner.class)
public class Car4gAddJobTest {

    @Test
    public void theCamerasAddEventOpensNamingAndNoTimeoutFailureFollows() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_4G_CAR)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_UUID, "CAM000000777");
            AddFragmentTabActivity add = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup().get();
            add.onClickBtnForDevice();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(add.getSupportFragmentManager().findFragmentByTag("CarDeviceProgressFragment"));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            add.sendBroadcast(new Intent("add_device").putExtra("ext_device_id", 777L));
            shadowOf(Looper.getMainLooper()).idle();
            Intent naming = shadowOf(add).getNextStartedActivity();
            assertNotNull(naming);
            assertEquals(ApSetNameActivity.class.getName(), naming.getComponent().getClassName());
            assertEquals(777L, naming.getLongExtra("device_id", 0));

            for (int second = 0; second < 150; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertNull("a timeout failure followed the success", shadowOf(add).getNextStartedActivity());
        }
    }

    @Test
    public void aScannedDashCamTheServerRefusesOpensTheFailurePageOnce() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/bind-device", "{\"ok\":0,\"code\":52000,\"msg\":\"refused\"}");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_4G_CAR);
            AddFragmentTabActivity add = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup().get();
            add.onClickBtnForDevice();
            shadowOf(Looper.getMainLooper()).idle();
            ((ScanQrcodeFragment) add.getSupportFragmentManager().findFragmentByTag("LanSearchFragment")).onScanQRCodeSuccess("CAM000000777");
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(add.getSupportFragmentManager().findFragmentByTag("CarDeviceProgressFragment"));

            int failurePages = 0;
            for (int second = 0; second < 160; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                for (int wait = 0; wait < 5; wait++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                for (Intent next; (next = shadowOf(add).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && GlobalAddFailedActivity.class.getName().equals(next.getComponent().getClassName())) {
                        failurePages++;
                    }
                }
            }
            assertEquals(1, failurePages);
        }
    }

    /** The dash cam search comes back after a rotation and still takes the dash cam's hotspots. */
    @Test
    public void theDashCamSearchOutlivesARotationAndStillTakesDashCamHotspots() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_4G_CAR_SEARCH)
                .putExtra("from_ui_add_device", "from_ui_4g_car");
        ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
        controller.get().onClickBtnForDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AddSearchDeviceFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("searchDeviceFragment")).isApName("Dashcam_CAR0031"));

        controller.recreate();
        AddSearchDeviceFragment search = (AddSearchDeviceFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("searchDeviceFragment");
        assertTrue(search.isApName("Dashcam_CAR0031"));
    }
}
