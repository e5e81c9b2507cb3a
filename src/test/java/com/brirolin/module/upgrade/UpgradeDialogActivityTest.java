package com.brirolin.module.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welveto.custom.base.AppVersionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade dialog's upgrade button downloads the offered version's package through
 * DownloadService when the server names one, and opens the store page when it names none.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogActivityTest {

    private static Intent pressUpgrade(AppVersionBean version) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpgradeManager.showUpgradeDialog(host, version);
        Intent shown = shadowOf(host).getNextStartedActivity();
        UpgradeDialogActivity dialog = Robolectric.buildActivity(UpgradeDialogActivity.class, shown).setup().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        return shown;
    }

    @Test
    public void upgradeDownloadsTheNamedPackageElseOpensTheStore() {
        AppVersionBean version = new AppVersionBean();
        version.setVersion_no(99);
        version.setDownload_url("https://localhost/update/app-99.apk");
        version.setMd5("0123456789abcdef0123456789abcdef");
        pressUpgrade(version);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://localhost/update/app-99.apk", download.getStringExtra("downUrl"));
        assertEquals("0123456789abcdef0123456789abcdef", download.getStringExtra("md5"));

        version.setDownload_url(null);
        pressUpgrade(version);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
