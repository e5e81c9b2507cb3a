package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.view.wheelview.WheelView;
import com.tg.data.http.entity.NotifyDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Alert-push quiet hours: the page shows the period it was given and turning it off sends the whole push setting. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsJobTest {

    @Test
    public void quietHoursShowAndTurningThemOffIsSent() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/app/change-notify-setting", "{\"ok\":1,\"code\":200,\"data\":{\"push_params\":[\"motion\"]}}");
            NotifyDataBean notify = new Gson().fromJson("{\"is_push\":1,\"interval\":5,"
                    + "\"item\":[{\"tag\":\"motion\",\"status\":true},{\"tag\":\"sound\",\"status\":false}],"
                    + "\"undisturbed\":{\"on_off\":\"on\",\"start\":\"22:00\",\"end\":\"06:00\"}}", NotifyDataBean.class);
            // As NotificationSettingsActivity opens it.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyMessageTimeSettingsActivity.class)
                    .putExtra("notify_device_id", 7L).putExtra("notify_time_object", notify);
            NotifyMessageTimeSettingsActivity page =
                    Robolectric.buildActivity(NotifyMessageTimeSettingsActivity.class, intent).setup().get();

            assertEquals("22:00", ((TextView) page.findViewById(com.tg.app.R.id.txt_start_time)).getText().toString());
            assertEquals("06:00", ((TextView) page.findViewById(com.tg.app.R.id.txt_end_time)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(com.tg.app.R.id.txt_next_day_time).getVisibility());

            ((Switch) page.findViewById(com.tg.app.R.id.sw_settings_device_picture_status)).setChecked(false);
            for (int i = 0; i < 500 && backend.bodies.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            JSONObject sent = JSON.parseObject(backend.bodies.get(0));
            assertEquals("7", sent.getString("device_id"));
            assertEquals("1", sent.getString("is_push"));
            assertEquals("5", sent.getString("push_interval"));
            assertEquals("off", sent.getJSONObject("undisturbed").getString("on_off"));
            assertEquals("22:00", sent.getJSONObject("undisturbed").getString("start"));
            assertEquals("[\"motion\"]", sent.getJSONArray("push_params").toJSONString());
            assertEquals(View.GONE, page.findViewById(com.tg.app.R.id.ll_1).getVisibility());
        }
    }

    @Test
    public void quietHoursTurnedOnSendTheTimePicked() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/app/change-notify-setting", "{\"ok\":1,\"code\":200,\"data\":{\"push_params\":[]}}");
            NotifyDataBean notify = new Gson().fromJson("{\"is_push\":0,\"interval\":1,\"undisturbed\":{\"on_off\":\"off\"}}", NotifyDataBean.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyMessageTimeSettingsActivity.class)
                    .putExtra("notify_device_id", 7L).putExtra("notify_time_object", notify);
            NotifyMessageTimeSettingsActivity page =
                    Robolectric.buildActivity(NotifyMessageTimeSettingsActivity.class, intent).setup().get();

            ((Switch) page.findViewById(com.tg.app.R.id.sw_settings_device_picture_status)).setChecked(true);
            page.findViewById(com.tg.app.R.id.txt_start_time).performClick();
            // The finger moves the hour wheel up by one hour.
            WheelView hours = ShadowDialog.getLatestDialog().findViewById(com.tg.app.R.id.dialog_week_time_hour);
            long now = SystemClock.uptimeMillis();
            int step = (int) hours.itemHeightOuter;
            hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
            hours.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
            hours.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, 200 - step, 0));
            for (int i = 0; i < 50; i++) { // the wheel settles on its timer, then names the hour
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            ShadowDialog.getLatestDialog().findViewById(com.tg.app.R.id.dialog_week_time_submit).performClick();
            for (int i = 0; i < 500 && backend.bodies.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            JSONObject sent = JSON.parseObject(backend.bodies.get(1)).getJSONObject("undisturbed");
            assertEquals("on", sent.getString("on_off"));
            assertEquals("23:00", sent.getString("start"));
            assertEquals("07:00", sent.getString("end"));
            assertEquals("23:00", ((TextView) page.findViewById(com.tg.app.R.id.txt_start_time)).getText().toString());
        }
    }
}
