package com.ixdevex.icam.feat.device_setting.water;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Water-quality page: an offline device is shown as offline and nothing is asked of it. */
@RunWith(RobolectricTestRunner.class)
public class WaterDetectJobTest {

    @Test
    public void offlineFeederShowsOfflineWithoutLoading() {
        DeviceItem feeder = new DeviceItem();
        feeder.uuid = "dev-1";
        feeder.is_online = 0;
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        WaterDetectActivity.start(settings, feeder);
        Intent next = shadowOf(settings).getNextStartedActivity();

        WaterDetectActivity page = Robolectric.buildActivity(WaterDetectActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(page.isFinishing());
        WaterDetectUiState state = page.getViewModel().getUiState().getValue();
        assertFalse(state.getDeviceOnline());
        assertFalse(state.isLoading());
    }
}
