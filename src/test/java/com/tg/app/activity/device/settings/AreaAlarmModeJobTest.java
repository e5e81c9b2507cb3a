package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welveto.custom.base.DefenceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The area alarm's mode page: the plan mode opens the plan page, whose plan comes back to it */
@RunWith(RobolectricTestRunner.class)
public class AreaAlarmModeJobTest {

    @Test
    public void aPlanComesBackWithNoStoredSettings() {
        Intent open = new Intent().putExtra("camera_ext_uuid", "cam-area");
        AreaAlarmModeActivity mode = Robolectric.buildActivity(AreaAlarmModeActivity.class, open).setup().get();
        ListView list = mode.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("the plan row shows below the modes", 1, list.getFooterViewsCount());

        list.getAdapter().getView(3, null, list).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(mode).getNextStartedActivityForResult();
        assertEquals(AreaAlarmPlanActivity.class.getName(), asked.intent.getComponent().getClassName());
        DefenceBean plan = new DefenceBean();
        plan.setStartTime("08:00");
        plan.setEndTime("18:00");
        plan.setWeekDays(0x1f);
        shadowOf(mode).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(AreaAlarmPlanActivity.EXT_PLAN_DEFENCE, plan));

        list.getAdapter().getView(3, null, list).performClick();
        DefenceBean again = shadowOf(mode).getNextStartedActivityForResult().intent
                .getParcelableExtra(AreaAlarmPlanActivity.EXT_PLAN_DEFENCE);
        assertEquals("the plan page opens on the plan it handed back", "08:00", again.getStartTime());
        assertEquals(0x1f, again.getWeekDays());
    }
}
