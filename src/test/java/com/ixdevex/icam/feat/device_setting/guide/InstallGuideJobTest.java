package com.ixdevex.icam.feat.device_setting.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.ixdevex.icam.feat.device_setting.R;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionActivity;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The installation guide after binding: six pages, "next" steps through them and then opens signal detection. */
@RunWith(RobolectricTestRunner.class)
public class InstallGuideJobTest {

    @Test
    public void nextStepsThroughTheSixPagesThenOpensSignalDetection() {
        // utilcode keeps the first test application it saw; the guide's top activity must come from this one.
        Utils.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceItem device = new DeviceItem();
        device.uuid = "cam-1";
        device.device_type = "camera";
        InstallGuideActivity.start(caller, device, 0);
        Intent launch = shadowOf(caller).getNextStartedActivity();

        InstallGuideActivity guide = Robolectric.buildActivity(InstallGuideActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView pages = guide.findViewById(R.id.guide_page);
        assertEquals(6, pages.getAdapter().getItemCount());

        for (int i = 0; i < 5; i++) {
            guide.findViewById(R.id.next).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertNull(shadowOf(guide).getNextStartedActivity());
        guide.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SignalDetectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cam-1", ((DeviceItem) next.getParcelableExtra("arg_device_item")).uuid);
    }
}
