package com.brirolin.iot.core.data.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirolin.feature.binding.statistics.DeviceBindingStatistics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Statistics events: what a binding failure reports, which events are kept as records, and sampling. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatisticsJobTest {
    private final List<Request> reported = new ArrayList<>();

    @Before
    public void consented() {
        // As after the privacy consent (PrivacyStatisticsGate); a screen test before may have left it off.
        Statistics.INSTANCE.setEnabled(true);
        Statistics.INSTANCE.getRecords().clear();
    }

    @After
    public void reset() {
        Statistics.INSTANCE.setListener(null);
        Statistics.INSTANCE.getRecords().clear();
    }

    @Test
    public void bindingFailureIsReportedAndRecordedUnlessSampledOut() {
        // Only this device's events: screens of earlier tests may still report page events.
        Statistics.INSTANCE.setListener(request -> {
            if ("A1B2".equals(request.getParams().get(Request.PARAM_DEVICE_ID))) {
                reported.add(request);
            }
            return kotlin.Unit.INSTANCE;
        });

        DeviceBindingStatistics.reportBindFailed(" AICAM_A1B2 ", "ap", BindingMessageCode.ERROR_820002);
        assertEquals(1, reported.size());
        Request request = reported.get(0);
        assertEquals("client_device_binding", request.getParams().get(Request.UNIQUE_REPORT_TYPE_NAME));
        assertEquals("A1B2", request.getParams().get(Request.PARAM_DEVICE_ID));
        assertEquals(820002, request.getParams().get("err_code"));
        assertEquals(1, ownRecords());

        // Page state switches are reported but not kept; a sampled-out event is not reported at all.
        Statistics.INSTANCE.create("client_page", "页面状态切换").deviceId("A1B2").enqueue();
        Statistics.INSTANCE.create("client_page", "x").deviceId("A1B2").sample(() -> false).enqueue();
        assertEquals(2, reported.size());
        assertEquals(1, ownRecords());
        assertTrue(reported.get(1).getParams().containsValue("页面状态切换"));
    }

    private static long ownRecords() {
        return Statistics.INSTANCE.getRecords().stream().filter(r -> "A1B2".equals(r.getDeviceId())).count();
    }
}
