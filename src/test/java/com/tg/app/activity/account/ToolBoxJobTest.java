package com.tg.app.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.brirolin.module.log.XLogProxy;
import com.brirolin.module.log.collection.Resp;
import com.brirolin.module.log.collection.RuntimeLogging;
import com.norrator.icam365.LoopbackBackend;
import com.norrator.icam365.LoopbackLan;
import com.tg.app.R;
import com.tg.appcommon.android.TGLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The toolbox opens the device-log report, which lists the cameras that answer its LAN search. */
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

    @Test
    public void aDevicesLogIsPostedToTheBackendHost() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/device_log_upload.php", "{\"success\":1}");
            ActivityController<ReportDeviceLogsActivity> controller =
                    Robolectric.buildActivity(ReportDeviceLogsActivity.class).setup();
            try {
                controller.get().uploadLog("ABCDEF123456", "device log line");
                LoopbackBackend.awaitMain(() -> backend.lastBody("/device_log_upload.php") != null);
                String body = backend.lastBody("/device_log_upload.php");
                assertTrue(body.contains("ABCDEF123456_app_get.log"));
                assertTrue(body.contains("device log line"));
            } finally {
                controller.destroy();
            }
        }
    }

    @Test
    public void anAppLogUploadStartedDuringAnotherOnesFlushWaitLeavesBothAResult() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Application app = RuntimeEnvironment.getApplication();
            List<Resp<String>> first = new CopyOnWriteArrayList<>();
            List<Resp<String>> second = new CopyOnWriteArrayList<>();
            RuntimeLogging.flushLogs(app, first::add);
            RuntimeLogging.flushLogs(app, second::add);
            ShadowLooper.idleMainLooper(RuntimeLogging.FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);

            assertTrue(LoopbackBackend.awaitMain(() -> first.size() == 1 && second.size() == 1));
            assertEquals(2, backend.paths.size());
        }
    }

    @Test
    public void theAppLogExportHoldsTheLinesTheAppLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TGLog.i("ToolBoxJobTest", "a line for the app log");
        File zip = XLogProxy.export(app);
        assertNotNull(zip);
        try (ZipFile file = new ZipFile(zip)) {
            String text = new String(file.getInputStream(file.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("I/ToolBoxJobTest: a line for the app log"));
        }
    }
}
