package com.ixdevex.icam.feat.device.homepage.reader.companion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixdevex.icam.feat.device.R;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.helper.DeviceHelper;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A study desk lamp (its abilities name the reading companion): the device list opens the AI reading companion page,
 * which shows the lamp and its latest call and sit-downs from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderCompanionJobTest {

    @Test
    public void aStudyLampOpensTheCompanionPageWithItsFigures() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            long now = System.currentTimeMillis() / 1000;
            String today = java.time.LocalDate.now().toString();
            backend.answer("/app/events/last_call_time", "{\"ok\":1,\"code\":200,\"data\":{\"doorbell\":" + now + ",\"call_merge\":" + now + "}}");
            backend.answer("/app/events/count", "{\"ok\":1,\"code\":200,\"data\":{\"enter\":{\"" + today + "\":3},\"bad_posture\":{}}}");
            backend.answer("/app/study/learn_duration", "{\"ok\":1,\"code\":200,\"data\":[]}");
            backend.answer("/h5/study/duration_history", "{\"ok\":1,\"code\":200,\"data\":{\"isDemoData\":false,\"list\":[]}}");
            DeviceItem lamp = new DeviceItem();
            lamp.id = 41;
            lamp.uuid = "read-1";
            lamp.p2p_id = "read-1";
            lamp.name = "Study desk lamp";
            lamp.device_type = "wifi";
            lamp.actived = 2;
            lamp.abilities = "{\"Profile\":{\"ExtFuncSet\":[\"KLM\"]}}";
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            DeviceHelper.openDeviceHomePage(list, 1, lamp, null);
            shadowOf(Looper.getMainLooper()).idle();

            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(AiReaderCompanionActivity.class.getName(), next.getComponent().getClassName());
            AiReaderCompanionActivity page = Robolectric.buildActivity(AiReaderCompanionActivity.class, next).setup().get();
            TextView lastCall = page.findViewById(R.id.last_call_date_or_desc);
            String todayText = page.getString(com.welveto.custom.R.string.doorbell_today);
            TextView sitDowns = page.findViewById(R.id.sit_down_count);
            for (int i = 0; i < 500 && !sitDowns.getText().toString().startsWith("3"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("Study desk lamp", ((TextView) page.findViewById(R.id.deviceName)).getText().toString());
            assertEquals(todayText, lastCall.getText().toString());
            assertEquals("3" + page.getString(com.welveto.custom.R.string.text_times), sitDowns.getText().toString());
        }
    }
}
