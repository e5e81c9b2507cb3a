package com.brirolin.module.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.appcommon.app.AppLifecycleCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's own update download: an APK already downloaded under the URL's name is reused only when
 * it matches the given MD5 (installed at once, or kept for later while the app is in the
 * background); otherwise it is deleted and downloaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final String URL = "https://localhost/update/app-2.1.apk";

    private static File apk(byte[] content) throws Exception {
        File file = FileUtil.getFile("app-2.1.apk", "/Download/");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static DownloadService start(String md5) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("downUrl", URL).putExtra("md5", md5);
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void verifiedLocalApkIsInstalledOrKeptForLater() throws Exception {
        File file = apk("apk".getBytes("UTF-8"));
        String md5 = "44b7d352026ef7177875a6cb619d638f"; // of "apk"
        int activities = AppLifecycleCallbacks.activityNumber;
        try {
            AppLifecycleCallbacks.activityNumber = 1;
            AppUpgradeManager.setPendingInstallFilePath("");
            start(md5);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("", AppUpgradeManager.pendingInstallFilePath);

            AppLifecycleCallbacks.activityNumber = 0;
            DownloadService service = start(md5);
            assertEquals(file.getAbsolutePath(), AppUpgradeManager.pendingInstallFilePath);
            assertNull(service.tempFile);
        } finally {
            AppLifecycleCallbacks.activityNumber = activities;
        }
    }

    @Test
    public void localApkWithOtherMd5IsDeletedAndDownloadedAgain() throws Exception {
        File file = apk("old".getBytes("UTF-8"));
        AppUpgradeManager.setPendingInstallFilePath("");
        DownloadService service = start("00000000000000000000000000000000");
        assertFalse(file.exists());
        assertTrue(service.tempFile.getName().startsWith("app-2.1.apk."));
        assertEquals("", AppUpgradeManager.pendingInstallFilePath);
    }
}
