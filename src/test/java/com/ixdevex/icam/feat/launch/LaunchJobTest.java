package com.ixdevex.icam.feat.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.activity.device.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With a saved login the launcher goes on to the device list, not to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @Test
    public void aSavedLoginGoesFromLaunchToTheDeviceList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setInt(app, "pre_user_id", 5);
        PreferenceUtil.setString(app, "pre_token", "tok");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LaunchActivity.class);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
            LoopbackBackend.awaitMain(launch::isFinishing);
            Intent next = shadowOf(launch).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
