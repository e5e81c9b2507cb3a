package com.tg.app.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norrator.icam365.LoopbackBackend;
import com.norrator.icam365.LoopbackLan;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the toolbox opens the device-log report, which lists the cameras that answer its LAN search. */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxJobTest {

    @Test
    public void deviceLogsListTheCameraThatAnswersTheLanSearch() throws Exception {
        ToolBoxActivity toolBox = Robolectric.buildActivity(ToolBoxActivity.class).setup().get();
        toolBox.findViewById(R.id.btn_toolbox_device_logs).performClick();
        Intent next = shadowOf(toolBox).getNextStartedActivity();
        assertEquals(ReportDeviceLogsActivity.class.getName(), next.getComponent().getClassName());

        LoopbackLan.join();
        ActivityController<ReportDeviceLogsActivity> controller =
                Robolectric.buildActivity(ReportDeviceLogsActivity.class, next).setup();
        ReportDeviceLogsActivity report = controller.get();
        try {
            assertEquals(View.VISIBLE, report.noDeviceLayout.getVisibility());
            LoopbackLan.reply("ABCDEF123456", "127.0.0.1");
            LoopbackBackend.awaitMain(() -> !report.devices.isEmpty());

            assertEquals("ABCDEF123456", report.devices.get(0).sn);
            assertEquals(View.GONE, report.noDeviceLayout.getVisibility());
            assertEquals(View.VISIBLE, report.deviceRecyclerView.getVisibility());
        } finally {
            controller.destroy();
        }
    }
}
