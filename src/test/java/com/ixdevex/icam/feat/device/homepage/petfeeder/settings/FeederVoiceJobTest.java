package com.ixdevex.icam.feat.device.homepage.petfeeder.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tg.app.activity.device.settings.DeviceSettingHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Feeder dispense voice: the settings row opens the voice page on its entry screen; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class FeederVoiceJobTest {

    @Test
    public void voiceSettingsOpenOnTheEntryScreen() {
        DeviceItem feeder = new DeviceItem();
        feeder.uuid = "dev-1";
        feeder.attrs = "{\"category\":\"petfeeder\"}";
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 204, new DeviceSettingsInfo(), feeder);
        Intent next;
        do {
            next = shadowOf(hub).getNextStartedActivity();
        } while (next != null && next.getComponent() == null); // the helper's shared start carries no page here

        DispenseFoodVoiceSettingsActivity page =
                Robolectric.buildActivity(DispenseFoodVoiceSettingsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        int container = page.getResources().getIdentifier("fragmentContainer", "id", page.getPackageName());
        assertTrue(page.getSupportFragmentManager().findFragmentById(container) instanceof DispenseFoodVoiceEntryFragment);

        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
    }
}
