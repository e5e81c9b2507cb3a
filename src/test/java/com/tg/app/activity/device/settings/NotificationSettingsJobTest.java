package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.norrator.icam365.LoopbackBackend;
import com.tg.data.http.entity.NotifyDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
