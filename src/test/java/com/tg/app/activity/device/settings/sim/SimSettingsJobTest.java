package com.tg.app.activity.device.settings.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The 4G SIM page: switching the card asks first, a cancel puts the switches back, a confirm shows the wait. */
@RunWith(RobolectricTestRunner.class)
public class SimSettingsJobTest {

    @Test
    public void switchingTheCardAsksFirstAndCancelPutsTheSwitchesBack() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-4g";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimSettingsActivity.class)
                .putExtra("arg_device_item", device);
        SimSettingsActivity page = Robolectric.buildActivity(SimSettingsActivity.class, intent).setup().get();
        CompoundButton internal = page.findViewById(R.id.switch_internal_sim);
        CompoundButton external = page.findViewById(R.id.switch_external_sim);
        boolean internalBefore = internal.isChecked();

        external.performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        String asked = ((TextView) reminder.findViewById(R.id.txt_title)).getText().toString();
        assertEquals(page.getString(internalBefore ? com.welveto.custom.R.string.text_confirm_switch_to_external_card
                : com.welveto.custom.R.string.text_confirm_switch_to_internal_card), asked);
        reminder.findViewById(R.id.btn_neg).performClick();

        assertFalse(reminder.isShowing());
        assertEquals(internalBefore, internal.isChecked());
        assertEquals(!internalBefore, external.isChecked());
    }

    @Test
    public void confirmingTheSwitchShowsTheWaitDialog() {
        DeviceItem device = new DeviceItem();
        device.uuid = "dev-4g";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimSettingsActivity.class)
                .putExtra("arg_device_item", device);
        SimSettingsActivity page = Robolectric.buildActivity(SimSettingsActivity.class, intent).setup().get();

        page.findViewById(R.id.switch_internal_sim).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the reminder, then the wait dialog (the page's loading indicator may open above it)
        Dialog switching = ShadowDialog.getShownDialogs().get(1);
        assertTrue(switching.isShowing());
        TextView waiting = switching.findViewById(R.id.txt_msg);
        assertEquals(page.getString(com.welveto.custom.R.string.text_sim_switching_wait), waiting.getText().toString());
    }
}
