package com.ja.adx.qiming.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.ad.activity.DownloadListActivity;
import com.ja.adx.qiming.biz.download.service.DownloadNoticeService;
import com.ja.adx.qiming.checkapk.receiver.CacheDownloadApkReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** An ad's APK is downloaded from its URL into the APK folder, with progress and a success or failure broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkDownloadTest {
    private static final String PKG = "com.example.game";
    private final byte[] apk = new byte[100_000];
    private final List<Intent> received = new ArrayList<>();
    private HttpServer server;
    private Application app;

    /** FileProvider keeps the roots of the first test that used it; each test has other folders. */
    private static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        QiMingADXSDK.getInstance().init(app, null);
        ApkCacheManager.instance = null;
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.createContext("/gone.apk", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String prefix = app.getPackageName() + ".qiming.action.download.";
        ReceiverManager.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, prefix + "loading", prefix + "progress.update", prefix + "success", prefix + "failed");
    }

    @After
    public void tearDown() throws Exception {
        forgetFileProviderRoots();
        server.stop(0);
    }

    private String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    private DownloadTask click(String path) throws InterruptedException {
        DownloadTask task = ApkCacheManager.getInstance().createTask("7", url(path), PKG, app.getPackageName(), "Game");
        task.onStateChanged(url(path), true, "ad-1");
        long end = System.currentTimeMillis() + 10_000;
        while ((task.getStatus() == 0 || task.getStatus() == -2) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return task;
    }

    private Intent last(String state) {
        Intent found = null;
        for (Intent intent : received) {
            if (intent.getAction().endsWith(".qiming.action.download." + state)) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void clickDownloadsTheApkAndAnInstallClearsIt() throws Exception {
        DownloadTask task = click("/game.apk");

        assertEquals(1, task.getStatus());
        File file = new File(task.getResultPath());
        assertEquals("QiMingApk_" + PKG + ".apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(ApkCacheManager.getInstance().getPendingApps().contains("ad-1"));
        assertEquals("ad-1", last("loading").getStringExtra("extraCurrentAdKey"));
        Intent progress = last("progress.update");
        assertEquals(apk.length, progress.getLongExtra("extraCurPos", 0));
        assertEquals(apk.length, progress.getLongExtra("extraMaxPos", 0));
        assertEquals(file.getPath(), last("success").getStringExtra("extraFilePath"));

        // A second click hands the downloaded APK to the system installer.
        task.onStateChanged(url("/game.apk"), true, "ad-1");
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(file.exists());

        // The app's install clears the downloaded file and its task.
        AdInstance ad = new AdInstance(new org.json.JSONObject()
                .put("downloadUrl", url("/game.apk")).put("packageName", PKG));
        final boolean[] installed = new boolean[1];
        CacheDownloadApkReceiver receiver = new CacheDownloadApkReceiver(ad, new ApkCallback() {
            @Override public void onPackageAdded() { }
            @Override public void onAppInstalled() { installed[0] = true; }
        });
        app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_PACKAGE_ADDED));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        assertTrue(installed[0]);
        assertTrue(!file.exists());
        assertEquals(null, ApkCacheManager.getInstance().getTask("7", PKG));
    }

    @Test
    public void anInstalledAppOpensOnceOnATapAndNotOnAStateCheck() throws Exception {
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        DownloadTask task = ApkCacheManager.getInstance().createTask("7", url("/game.apk"), PKG, app.getPackageName(), "Game");

        task.onStateChanged(url("/game.apk"), false, "ad-1");
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());

        task.onStateChanged(url("/game.apk"), true, "ad-1");
        assertEquals(main, Shadows.shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anApkDeletedBeforeTheInstallTapFailsWithoutSuccess() throws Exception {
        DownloadTask task = click("/game.apk");
        assertTrue(new File(task.getResultPath()).delete());
        received.clear();

        task.onStateChanged(url("/game.apk"), true, "ad-1");
        ShadowLooper.idleMainLooper();
        assertEquals(-1, task.getStatus());
        assertEquals(PKG, last("failed").getStringExtra("extraAppPackageName"));
        assertEquals(null, last("success"));
    }

    @Test
    public void serverErrorFailsTheTask() throws Exception {
        DownloadTask task = click("/gone.apk");

        assertEquals(-1, task.getStatus());
        assertEquals(PKG, last("failed").getStringExtra("extraAppPackageName"));
        assertEquals(null, last("success"));
    }

    @Test
    public void noticeFollowsTheDownloadAndItsButtonsReachTheTask() throws Exception {
        Robolectric.buildService(DownloadNoticeService.class).create();
        DownloadTask task = click("/game.apk");
        ShadowNotificationManager notices = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        assertEquals(1, notices.getAllNotifications().size());
        Notification notice = notices.getAllNotifications().get(0);
        assertEquals("下载完成", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notice.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(DownloadListActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The notice's stop button stops the task, deletes its file and takes the notice away.
        app.sendBroadcast(new Intent(app.getPackageName() + ".qiming.action.download.notice.stop.click")
                .setPackage(app.getPackageName()).putExtra("extraAppPackageName", PKG));
        ShadowLooper.idleMainLooper();
        assertEquals(-2, task.getStatus());
        assertTrue(!new File(task.getResultPath()).exists());
        assertEquals(0, notices.getAllNotifications().size());
    }
}
