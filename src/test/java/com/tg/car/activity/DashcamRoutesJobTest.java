package com.tg.car.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.icam365.LoopbackBackend;
import com.tg.app.CarModuleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dashcam historical routes: the car module opens the page, which lists the first page of drive records. */
@RunWith(RobolectricTestRunner.class)
public class DashcamRoutesJobTest {

    @Test
    public void historicalRoutesListTheDriveRecords() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/app/get-drive-record-list", "{\"ok\":1,\"code\":200,\"data\":{\"total\":2,\"items\":["
                    + "{\"id\":1,\"uuid\":\"car-1\",\"distance\":3.5},{\"id\":2,\"uuid\":\"car-1\",\"distance\":8}]}}");
            Activity map = Robolectric.buildActivity(Activity.class).setup().get();
            CarModuleHelper.CarModuleImpl.sImpl.goToHistoricalRouteActivity(map, "car-1");
            Intent next = shadowOf(map).getNextStartedActivity();
            HistoricalRouteActivity page = Robolectric.buildActivity(HistoricalRouteActivity.class, next).setup().get();
            int listId = page.getResources().getIdentifier("recordList", "id", page.getPackageName());
            RecyclerView list = page.findViewById(listId);
            for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("/v2/app/get-drive-record-list", backend.paths.get(0));
            int emptyId = page.getResources().getIdentifier("noDriveRecode", "id", page.getPackageName());
            assertEquals(View.GONE, page.findViewById(emptyId).getVisibility());
        }
    }
}
