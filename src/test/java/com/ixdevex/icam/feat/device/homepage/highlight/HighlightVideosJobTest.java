package com.ixdevex.icam.feat.device.homepage.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixdevex.icam.core.widget.dialog.AppAlertDialog;
import com.ixdevex.icam.data.device_highlight.bean.HighLightBean;
import com.ixdevex.icam.feat.device.R;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageActivity;
import com.norrator.icam365.LoopbackBackend;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.IconEntranceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/**
 * AI highlight videos of a feeder with the highlight service: its home page lists the server's videos, and a tap
 * opens the highlight player on that video.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightVideosJobTest {

    @Test
    public void aListedHighlightOpensInThePlayer() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/app/highlight/video", "{\"ok\":1,\"code\":200,\"data\":{\"minCreateTime\":0,\"videos\":["
                    + "{\"id\":1,\"deviceId\":7,\"uuid\":\"feed-1\",\"title\":\"Breakfast time\",\"videoURL\":\"v1.mp4\","
                    + "\"createTime\":1797400800,\"deviceName\":\"Porch\"}]}}");
            DeviceItem feeder = new DeviceItem();
            feeder.id = 7;
            feeder.uuid = "feed-1";
            feeder.name = "Porch";
            feeder.device_type = "wifi";
            feeder.attrs = "{\"category\":\"petfeeder\"}";
            feeder.iconEntranceBeans = new ArrayList<>();
            feeder.iconEntranceBeans.add(new Gson().fromJson("{\"service_type\":\"CLOUD_SERVICE_HIGHLIGHT\","
                    + "\"service_status\":\"normal\",\"service_status_time\":2592000}", IconEntranceBean.class));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetFeederHomePageActivity.class)
                    .putExtra("arg_device_item", feeder);
            PetFeederHomePageActivity home = Robolectric.buildActivity(PetFeederHomePageActivity.class, intent).setup().get();

            RecyclerView highlights = home.findViewById(R.id.rv_highlight);
            for (int i = 0; i < 500 && highlights.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            highlights.getChildAt(0).performClick();

            Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HighlightHomepageActivity.class.getName(), player.getComponent().getClassName());
            HighLightBean video = player.getParcelableExtra(HighlightHomepageActivity.ARG_DATA);
            assertEquals("v1.mp4", video.getVideoUrl());
            HighlightHomepageActivity page = Robolectric.buildActivity(HighlightHomepageActivity.class, player).setup().get();
            assertEquals("Breakfast time", ((TextView) page.findViewById(R.id.movie_title)).getText().toString());
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void aDownloadThatCannotReachTheServerEndsItsProgress() throws Exception {
        // A server that takes the connection and never answers, until it goes away after the progress shows.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        HighLightBean video = new HighLightBean("2026-12-18 08:00", "08:00", "2026-12-18", "", "Breakfast time",
                "http://127.0.0.1:" + server.getLocalPort() + "/v1.mp4", "Porch");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightHomepageActivity.class)
                .putExtra(HighlightHomepageActivity.ARG_DATA, video);
        HighlightHomepageActivity page = Robolectric.buildActivity(HighlightHomepageActivity.class, intent).setup().get();

        page.findViewById(R.id.downloadLayout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(page.getResources().getIdentifier("positiveButton", "id", page.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != alert && progress.isShowing());
        server.close();

        assertTrue(LoopbackBackend.awaitMain(() -> !progress.isShowing()));
        assertEquals(page.getString(com.welveto.custom.R.string.download_record_failed),
                text(ShadowToast.getLatestToast().getView()));
        assertFalse(page.isFinishing());
    }

    /** Opens the player on a video whose server cannot be reached and confirms its download, which fails. */
    private static HighlightHomepageActivity failADownload() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.close();
        HighLightBean video = new HighLightBean("2026-12-18 08:00", "08:00", "2026-12-18", "", "Breakfast time",
                "http://127.0.0.1:" + server.getLocalPort() + "/v1.mp4", "Porch");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightHomepageActivity.class)
                .putExtra(HighlightHomepageActivity.ARG_DATA, video);
        HighlightHomepageActivity page = Robolectric.buildActivity(HighlightHomepageActivity.class, intent).setup().get();
        page.findViewById(R.id.downloadLayout).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(
                page.getResources().getIdentifier("positiveButton", "id", page.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(LoopbackBackend.awaitMain(() -> !progress.isShowing()));
        return page;
    }

    @Test
    public void aSecondDownloadTapAsksAgain() throws Exception {
        HighlightHomepageActivity page = failADownload();

        page.findViewById(R.id.downloadLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedDownloadIsNotReportedAsSaved() throws Exception {
        HighlightHomepageActivity page = failADownload();

        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            assertNotEquals(page.getString(com.welveto.custom.R.string.download_finish_go), text(toast.getView()));
        }
    }
}
