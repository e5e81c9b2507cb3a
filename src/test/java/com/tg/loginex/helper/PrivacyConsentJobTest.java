package com.tg.loginex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brirolin.iot.core.data.statistics.Request;
import com.ixdevex.icam.feat.launch.AdvertSdkInitializer;
import com.tg.ad.core.common.AdStartupGate;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.app.PrivacyInitManager;
import com.tg.app.PrivacyStatisticsGate;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.login.activity.LoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Statistics and the SDKs that wait on consent stay shut until the user agrees. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentJobTest {

    @Test
    public void withoutConsentTheLoginScreenAsksAndNothingGatedStarts() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyInitManager.initialized = false;
        PrivacyInitManager.initOnUserAgreed(app);
        assertFalse(PrivacyInitManager.initialized);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue("no privacy dialog shown", login.userProtocolHelper.dialog.isShowing());
        assertFalse(login.protocolCheckBox.isChecked());
    }

    @Test
    public void theAgreeClickRunsTheGatedInit() throws Exception {
        // The advert SDK's start opens MMKV, whose native library the test host lacks: it counts
        // as started, and the gate and flags it leaves open are shut again afterwards.
        Field advertStarted = AdvertSdkInitializer.class.getDeclaredField("initialized");
        advertStarted.setAccessible(true);
        advertStarted.setBoolean(null, true);
        PrivacyInitManager.initialized = false;
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.userProtocolHelper.dialog.positiveButton.performClick();

            assertTrue(PrivacyConsentHelper.isPrivacyAgreed(login));
            assertTrue(login.protocolCheckBox.isChecked());
            assertTrue("gated SDKs not started", PrivacyInitManager.initialized);
            assertTrue(AdStartupGate.isEnabled());
        } finally {
            advertStarted.setBoolean(null, false);
            AdStartupGate.setEnabled(false);
            PrivacyInitManager.initialized = false;
        }
    }

    @Test
    public void statisticsAreDroppedUntilConsentThenReported() {
        Application app = RuntimeEnvironment.getApplication();
        List<Request> sent = new ArrayList<>();
        PrivacyStatisticsGate.installed = false;
        PrivacyStatisticsGate.privacyAgreed = false;
        Statistics.INSTANCE.setReporter(sent::add);

        PrivacyStatisticsGate.install(app);
        Statistics.INSTANCE.create("page", "before").enqueue();
        Statistics.INSTANCE.setEnabled(true);
        Statistics.INSTANCE.create("page", "still-before").enqueue();
        assertEquals(0, sent.size());

        PrivacyConsentHelper.grantPrivacyConsent(app);
        PrivacyStatisticsGate.onUserAgreed(app);
        Statistics.INSTANCE.create("page", "after").enqueue();
        assertEquals(1, sent.size());
        assertTrue(PrivacyConsentHelper.isPrivacyAgreed(app));
    }
}
