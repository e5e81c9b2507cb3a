package com.tg.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.StandInBackend;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.LampTabActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.WatchTime;
import com.tg.network.socket.http.TGHttp;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The car live fragments stop the stream once the car's watch time has ended: -2 is unlimited,
 * -1 is unlimited minutes that still expire, otherwise the minutes left decide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyLivePlayersJobTest {

    private static WatchTime watchTime(int total, int used, long expiresInSeconds) {
        WatchTime time = new WatchTime();
        time.setTotal(total);
        time.setUsed(used);
        time.setExpiration_time(System.currentTimeMillis() / 1000 + expiresInSeconds);
        return time;
    }

    @Test
    public void carLiveEndsWhenTheWatchTimeIsUsedUpOrExpired() {
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(null));
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(-2, 0, -3600)));
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(600, 590, 3600)));
        assertTrue(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(600, 600, 3600)));
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(-1, 0, 3600)));
        assertTrue(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(-1, 0, -3600)));
    }

    /**
     * The yard lamp's study assistant (More, Study assistant) lists the sessions of the shown day that the backend
     * stand-in answers from its seed, and totals their time; Prev day shows the day before.
     */
    @Test
    public void lampStudyAssistantListsTheDaysSessionsAndTheirTotal() throws Exception {
        File seedFile = new File("stubs/backend/backend/seed.json");
        String oldHost = CoreApiUrl.TG_HOST;
        try (StandInBackend backend = new StandInBackend(seedFile)) {
            TGApplicationBase.init(RuntimeEnvironment.getApplication());
            GlobalApplicationContext.setApplication(RuntimeEnvironment.getApplication());
            CoreApiUrl.TG_HOST = backend.host();
            CoreBackendService.reset();
            TGHttp.reset();
            HttpURLConnection login = (HttpURLConnection) new URL(backend.host() + "v2/user/login").openConnection();
            login.setRequestMethod("POST");
            login.setDoOutput(true);
            try (OutputStream out = login.getOutputStream()) {
                out.write("{\"username\":\"demo@example.com\",\"pwd\":\"demo1234\"}".getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            HttpConfigurations.getInstance().setUserToken(JsonParser.parseString(answer).getAsJsonObject()
                    .getAsJsonObject("data").get("token").getAsString());

            // the seed's yard lamp, as the device list hands it on
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject seedLamp = null;
            for (JsonElement d : seed.getAsJsonArray("devices")) {
                if (d.getAsJsonObject().getAsJsonObject("basic").get("uuid").getAsString().equals("DEMOLAMP0004")) seedLamp = d.getAsJsonObject();
            }
            DeviceItem lamp = new DeviceItem();
            lamp.id = seedLamp.getAsJsonObject("basic").get("id").getAsLong();
            lamp.uuid = "DEMOLAMP0004";
            lamp.device_type = "lamp";
            lamp.abilities = seedLamp.getAsJsonObject("basic").get("abilities").getAsString();
            Activity sheet = Robolectric.buildActivity(Activity.class).setup().get();
            LampTabActivity.openSelf(sheet, lamp);
            ActivityController<LampTabActivity> opened = Robolectric.buildActivity(LampTabActivity.class, shadowOf(sheet).getNextStartedActivity()).setup();
            Activity page = opened.get();
            RecyclerView list = page.findViewById(com.tg.app.R.id.lamp_message_recycler_view);
            TextView total = page.findViewById(com.tg.app.R.id.study_info);

            // the lamp's sessions in the seed (minutes_ago, minutes) of today, then of the day before
            for (int daysAgo = 0; daysAgo < 2; daysAgo++) {
                if (daysAgo > 0) page.findViewById(com.tg.message.R.id.lastDay).performClick();
                int sessions = 0;
                long seconds = 0;
                for (JsonElement s : seedLamp.getAsJsonArray("study")) {
                    Instant start = Instant.now().minusSeconds(s.getAsJsonObject().get("minutes_ago").getAsLong() * 60);
                    if (LocalDate.ofInstant(start, ZoneId.systemDefault()).equals(LocalDate.now().minusDays(daysAgo))) {
                        sessions++;
                        seconds += s.getAsJsonObject().get("minutes").getAsLong() * 60;
                    }
                }
                String expected = String.format(page.getString(com.welveto.custom.R.string.txt_lamp_sduty_total_time), seconds / 3600, seconds / 60 % 60);
                int count = sessions;
                LoopbackBackend.awaitMain(() -> expected.equals(total.getText().toString()) && list.getAdapter().getItemCount() == count);
                assertEquals(expected, total.getText().toString());
                assertEquals(count, list.getAdapter().getItemCount());
            }
            opened.pause().stop().destroy();
        } finally {
            CoreApiUrl.TG_HOST = oldHost;
            CoreBackendService.reset();
            HttpConfigurations.getInstance().setUserToken("");
        }
    }
}
