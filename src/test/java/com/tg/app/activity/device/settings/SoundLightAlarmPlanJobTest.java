package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The sound-light alarm schedule's repeat days: its week page gets the days and hands the changed ones back. */
@RunWith(RobolectricTestRunner.class)
public class SoundLightAlarmPlanJobTest {

    @Test
    public void weekPageTakesTheDaysAndHandsTheChangeBack() {
        SoundLightAlarmPlanActivity plan = Robolectric.buildActivity(SoundLightAlarmPlanActivity.class).setup().get();
        assertEquals(plan.getString(R.string.whole_day), plan.repeatItem.getContent().getText().toString());

        plan.findViewById(R.id.item_sound_light_alarm_plan_repeat).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(plan).getNextStartedActivityForResult();
        AreaAlarmPlanWeekActivity week = Robolectric.buildActivity(AreaAlarmPlanWeekActivity.class, asked.intent).setup().get();
        ListView days = week.getListView();
        assertEquals(7, week.getAdapter().getCount());
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        week.onBackPressed();

        shadowOf(plan).receiveResult(asked.intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(week).getResultCode());
        // Monday is off and the other six days are on: neither weekdays nor weekends alone.
        assertEquals(plan.getString(R.string.sound_light_alarm_plan_custom_time), plan.repeatItem.getContent().getText().toString());
    }

    @Test
    public void mondayToFridayReadsWeekdays() {
        SoundLightAlarmPlanActivity plan = Robolectric.buildActivity(SoundLightAlarmPlanActivity.class).setup().get();
        plan.findViewById(R.id.item_sound_light_alarm_plan_repeat).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(plan).getNextStartedActivityForResult();
        AreaAlarmPlanWeekActivity week = Robolectric.buildActivity(AreaAlarmPlanWeekActivity.class, asked.intent).setup().get();
        ListView days = week.getListView();
        // Saturday and Sunday, the last two rows, are taken off.
        days.performItemClick(days.getAdapter().getView(5, null, days), 5, 5);
        days.performItemClick(days.getAdapter().getView(6, null, days), 6, 6);
        week.onBackPressed();

        shadowOf(plan).receiveResult(asked.intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        assertEquals(plan.getString(R.string.area_alarm_mode_plan_weekdays), plan.repeatItem.getContent().getText().toString());
    }
}
