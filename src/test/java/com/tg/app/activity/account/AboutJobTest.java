package com.tg.app.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brirolin.module.upgrade.UpgradeDialogActivity;
import com.norrator.icam365.BuildConfig;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About page asks the backend for the app version and offers a newer one. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void aNewerServerVersionIsMarkedAndOffered() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/get-app-version", "{\"ok\":1,\"code\":200,\"data\":{\"version_no\":999999}}");
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            String newTip = about.getString(com.welveto.custom.R.string.newtip);
            LoopbackBackend.awaitMain(() -> newTip.contentEquals(about.versionTips.getText()));

            Intent next = shadowOf(about).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(UpgradeDialogActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theInstalledVersionIsShownAsTheLatestWithoutAnOffer() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/get-app-version", "{\"ok\":1,\"code\":200,\"data\":{\"version_no\":"
                    + BuildConfig.VERSION_CODE + "}}");
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            String latest = about.getString(com.welveto.custom.R.string.text_latest_version);
            LoopbackBackend.awaitMain(() -> latest.contentEquals(about.versionTips.getText()));
            assertNull(shadowOf(about).getNextStartedActivity());
        }
    }

    @Test
    public void theAdInfoEntryShowsOnlyAfterFiveQuickTapsOnTheLogo() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            assertEquals(View.GONE, about.adConfigItem.getVisibility());
            View logo = about.findViewById(R.id.logoRoot);
            for (int i = 0; i < 4; i++) logo.performClick();
            assertEquals(View.GONE, about.adConfigItem.getVisibility());
            logo.performClick();
            assertEquals(View.VISIBLE, about.adConfigItem.getVisibility());
        }
    }
}
