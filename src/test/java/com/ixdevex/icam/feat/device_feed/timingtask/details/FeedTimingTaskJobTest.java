package com.ixdevex.icam.feat.device_feed.timingtask.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.ixdevex.icam.data.device_feed.model.FeedConfig;
import com.ixdevex.icam.feat.device_feed.R;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem;
import com.module.commonui.widget.timePicker.HourMinutePickerDialog;
import com.tg.data.bean.DeviceItem;
import com.zaldefen.view.SettingItemCheckBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * A feeding plan's new task (the plan's Add): its weekdays tick on and off, its time comes from the picker, and a
 * task at the time of another on a shared day is refused before anything is sent to the feeder.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTimingTaskJobTest {

    private static TitleBar titleBar(View view) {
        if (view instanceof TitleBar) return (TitleBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TitleBar bar = titleBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void aNewTaskTakesItsDaysAndTimeAndAClashIsRefused() {
        DeviceItem feeder = new DeviceItem();
        feeder.uuid = "feed-1";
        feeder.attrs = "{\"category\":\"petfeeder\"}";
        ArrayList<FeedTimingTaskItem> plan = new ArrayList<>();
        plan.add(new FeedTimingTaskItem()); // 00:00 on every day
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedTimingTaskDetailsActivity.class)
                .putExtra("arg_device_item", feeder)
                .putExtra("arg_feed_config", new FeedConfig(10, 15))
                .putParcelableArrayListExtra("arg_timing_task_list", plan);
        FeedTimingTaskDetailsActivity page = Robolectric.buildActivity(FeedTimingTaskDetailsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView days = page.findViewById(R.id.dateList);
        assertEquals(7, days.getAdapter().getItemCount());
        days.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(((SettingItemCheckBoxView) days.getChildAt(0)).isChecked());
        assertTrue(((SettingItemCheckBoxView) days.getChildAt(1)).isChecked());

        // still 00:00 on Tuesday to Sunday, as the plan's task: refused, the page stays open
        ((ViewGroup) titleBar(page.getWindow().getDecorView())).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(com.welveto.custom.R.string.timing_task_repetition), text(ShadowToast.getLatestToast().getView()));
        assertFalse(page.isFinishing());

        page.findViewById(R.id.timingTime).performClick();
        ShadowLooper.idleMainLooper();
        HourMinutePickerDialog picker = (HourMinutePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.setInitialTime(7, 30);
        picker.findViewById(page.getResources().getIdentifier("dialog_tv_submit", "id", page.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("07:30", ((TextView) page.findViewById(R.id.timingTime)).getText().toString());
        assertFalse(picker.isShowing());
    }
}
