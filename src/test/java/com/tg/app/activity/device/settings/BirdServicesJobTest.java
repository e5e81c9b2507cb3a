package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norrator.icam365.LoopbackBackend;
import com.tg.app.helper.DeviceHelper;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bird-feeder statistics: with the bird service bought, the page lists the birds that the backend counted. */
@RunWith(RobolectricTestRunner.class)
public class BirdServicesJobTest {

    private static StatisticsBirdActivity open(LoopbackBackend backend, String statAnswer) throws Exception {
        backend.answers.put("/v2/app/get-device-service",
                "{\"ok\":1,\"code\":200,\"data\":{\"dev-1\":{\"ai\":{\"level\":\"basic\"},\"bought\":{\"ai\":true}}}}");
        backend.answers.put("/v2/app/get-ai-bird-stat", statAnswer);
        DeviceItem feeder = new DeviceItem();
        feeder.id = 7;
        feeder.uuid = "dev-1";
        feeder.device_type = "birdwifi";

        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceHelper.openBirdStatService(feeder, card);
        Intent next = shadowOf(card).getNextStartedActivity();
        StatisticsBirdActivity page = Robolectric.buildActivity(StatisticsBirdActivity.class, next).setup().get();
        for (int i = 0; i < 500 && page.birdList.isEmpty() && page.listView.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return page;
    }

    @Test
    public void statisticsPageListsTheCountedBirdsOnceTheServiceIsBought() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            StatisticsBirdActivity page = open(backend, "{\"ok\":1,\"code\":200,\"data\":{\"result\":["
                    + "{\"name\":\"Robin\",\"progress\":\"90\",\"frequency\":4}]}}");

            assertEquals(1, page.birdList.size());
            assertEquals("Robin", page.birdList.get(0).getName());
            assertEquals(1, page.listView.getAdapter().getCount());
            assertEquals(View.VISIBLE, page.listView.getVisibility());
            assertEquals(View.GONE, page.emptyView.getVisibility());
            assertEquals(View.GONE, page.cloudErrorView.getVisibility());
        }
    }

    @Test
    public void aRefusedStatisticsAnswerShowsTheEmptyState() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            StatisticsBirdActivity page = open(backend, "{\"ok\":0,\"code\":500,\"msg\":\"busy\"}");

            assertEquals(View.VISIBLE, page.emptyView.getVisibility());
            assertEquals(View.GONE, page.listView.getVisibility());
        }
    }
}
