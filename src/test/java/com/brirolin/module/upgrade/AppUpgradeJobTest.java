package com.brirolin.module.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The version check: a newer version opens the upgrade dialog, an optional one at most three times;
 * the automatic check runs on Wi-Fi only, at most four times a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpgradeJobTest {

    private Boolean check(Activity activity) throws Exception {
        AtomicReference<Boolean> shown = new AtomicReference<>();
        AppUpgradeManager.getVersionData(activity, new AppUpgradeManager.UpgradeCheckListener() {
            @Override
            public boolean canShowUpgrade() {
                return true;
            }

            @Override
            public void onComplete(boolean show) {
                shown.set(show);
            }
        });
        LoopbackBackend.awaitMain(() -> shown.get() != null);
        return shown.get();
    }

    @Test
    public void newerVersionOpensTheDialogAndAnOptionalOneStopsAfterThree() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            int remote = AppUtil.getVersionCode(activity) + 5;
            backend.answers.put("/v2/app/get-app-version",
                    "{\"ok\":1,\"code\":200,\"data\":{\"version_no\":" + remote + ",\"forced_upgrade\":0}}");

            assertTrue(check(activity));
            Intent dialog = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpgradeDialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals(remote, dialog.getIntExtra("version_no", 0));
            assertFalse(dialog.getBooleanExtra("forced_upgrade", true));

            PreferenceUtil.setInt(activity, AppUtil.getVersionCode(activity) + "---" + remote, 3);
            assertFalse(check(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());

            // A forced upgrade shows however often it was shown before.
            backend.answers.put("/v2/app/get-app-version",
                    "{\"ok\":1,\"code\":200,\"data\":{\"version_no\":" + remote + ",\"forced_upgrade\":1}}");
            assertTrue(check(activity));
            assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("forced_upgrade", false));
        }
    }

    @Test
    public void theDailyCheckRunsOnWifiOnlyAndAtMostFourTimesADay() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            AppUpgradeManager.checkUpgrade(activity);
            assertEquals(0, PreferenceUtil.getInt(activity, "pre_app_updated_at_count", 0));

            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The day is marked once a non-forced answer came back; from then on the count holds.
            backend.answers.put("/v2/app/get-app-version", "{\"ok\":1,\"code\":200,\"data\":{\"version_no\":"
                    + AppUtil.getVersionCode(activity) + ",\"forced_upgrade\":0}}");
            AppUpgradeManager.checkUpgrade(activity);
            assertTrue(LoopbackBackend.awaitMain(
                    () -> !android.text.TextUtils.isEmpty(PreferenceUtil.getString(activity, "pre_app_updated_at"))));
            for (int i = 0; i < 5; i++) {
                AppUpgradeManager.checkUpgrade(activity);
            }
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.size() >= 4));
            assertEquals(4, backend.paths.stream().filter("/v2/app/get-app-version"::equals).count());
        }
    }
}
