package com.module.commonui.widget.timePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.module.commonui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The download duration picker: the start value is held to 10-60 minutes, submit hands it on and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickersJobTest {

    @Test
    public void durationIsClampedAndSubmitHandsItOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> picked = new ArrayList<>();
        DurationPickerDialog dialog = new DurationPickerDialog(activity)
                .setInitialDuration(90)
                .setOnDurationSelectedListener(minutes -> {
                    picked.add(minutes);
                    return kotlin.Unit.INSTANCE;
                });
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_tv_submit).performClick();
        assertEquals(List.of(60), picked);
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.dialog_tv_cancel).performClick();
        assertEquals("cancel hands nothing on", 1, picked.size());
    }
}
