package com.tg.app.manager;

import static org.junit.Assert.assertFalse;

import com.tg.app.activity.device.DeviceBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The full-screen overlay that covers the app on its way back from the background, until a hot-start ad shows. */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchOverlayTest {

    @Test
    public void withNoHotStartAdToTakeItDownTheOverlayNeverGoesUp() {
        ActivityController<DeviceBusinessActivity> screen = Robolectric.buildActivity(DeviceBusinessActivity.class).setup();
        screen.pause().stop();
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(OverlayManager.getInstance(RuntimeEnvironment.getApplication()).isShowing());
    }
}
