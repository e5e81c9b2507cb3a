package com.tg.app.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevex.icam.core.widget.picker.NumberPicker;
import com.ixdevex.icam.data.device_feed.model.FeedConfig;
import com.ixdevex.icam.data.device_feed.model.FeedConfigCache;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageActivity;
import backend.StandInBackend;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.google.gson.JsonParser;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.LampTabActivity;
import com.tg.app.R;
import com.tg.app.activity.PassiveDeviceActivity;
import com.tg.app.activity.device.DeviceBusinessActivity;
import com.tg.app.activity.device.LockBellViewActivity;
import com.tg.app.activity.device.ui.cameraview.CloudPlayBackFragment;
import com.tg.app.activity.device.ui.cameraview.SdCardPlayBackFragment;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.EventDisplayMode;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;
import com.zaldefen.view.PullLoadMoreRecyclerView;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera screens opened from the device list: the live view's tabs reach cloud and SD card
 * playback, its bottom bar reaches the player, dual- and four-lens cameras show each lens,
 * a lock bell shows its live view, a lamp's recordings and a passive bell's events open from the
 * device's more page, where the bell lists the records that the backend holds for the day shown, and a
 * feeder's "Feed now" opens its live page on the portion picker.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensJobTest {

    private static DeviceItem device(String type, String abilities) {
        DeviceItem item = new DeviceItem();
        item.uuid = "CAM000000001";
        item.p2p_id = "p2p-CAM000000001";
        item.name = "Porch";
        item.device_type = type;
        item.abilities = abilities;
        item.actived = 2;
        item.is_online = 1;
        return item;
    }

    private static <T extends Activity> T open(DeviceItem item, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHelper.openDevice(app, item, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        T activity = Robolectric.buildActivity(screen, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static Fragment shown(DeviceViewActivity live) {
        ShadowLooper.idleMainLooper();
        return live.getSupportFragmentManager().findFragmentById(R.id.camera_view_container);
    }

    private static EventMessageBean record(String time, String name) {
        EventMessageBean event = new EventMessageBean();
        event.setStart_time("2026-12-18 " + time);
        event.setEnd_time("2026-12-18 " + time.substring(0, 6) + "59");
        event.setTag(name.toLowerCase());
        event.setTag_name(name);
        return event;
    }

    /** The words a user can read in the view: those of the text views shown with a size. */
    private static String readable(View view) {
        StringBuilder words = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                words.append(readable(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            words.append(((TextView) view).getText()).append(' ');
        }
        return words.toString();
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void theTabsOpenCloudAndSdCardPlaybackAndTheBarRecords() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceViewActivity live = open(device("wifi", "{\"speaker\":\"1\"}"), DeviceViewActivity.class);
            int toasts = ShadowToast.shownToastCount();
            live.findViewById(R.id.screencapGroup).performClick();
            assertTrue("the record button reaches the player", live.recording || ShadowToast.shownToastCount() > toasts);

            live.switchTab.tabViews.get(1).performClick();
            assertTrue(shown(live) instanceof CloudPlayBackFragment);
            // its playback has the time zone that the day's record list is asked in
            assertNotNull(((CloudPlayBackFragment) shown(live)).getTGPlayback().timeZone);
            // a day's records are rows with their time and name, on the timeline and in the list mode
            ACPlayBackView day = live.findViewById(R.id.playback_view);
            day.setEventList(Arrays.asList(record("04:40:52", "Motion"), record("03:17:52", "Person")));
            ShadowLooper.idleMainLooper();
            String rows = readable(day.eventRecyclerView);
            assertTrue(rows, rows.contains("Motion 04:40:52") && rows.contains("Person 03:17:52"));
            day.changeEventDisplayMode(EventDisplayMode.LIST_MODE);
            ShadowLooper.idleMainLooper();
            rows = readable(day.listEventView);
            assertTrue(rows, rows.contains("Motion 04:40") && rows.contains("Person 03:17"));
            live.switchTab.tabViews.get(2).performClick();
            assertTrue(shown(live) instanceof SdCardPlayBackFragment);
            assertFalse(TextUtils.isEmpty(((TextView) live.findViewById(R.id.recordDay)).getText()));
        }
    }

    @Test
    public void multiLensCamerasShowEachLens() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceViewActivity dual = open(device("wifi", "{\"multichannels\":\"2-composed\"}"), DeviceViewActivity.class);
            for (int pane : new int[] {R.id.player_view_pip_vertical_main, R.id.player_view_pip_vertical_mini}) {
                assertTrue(dual.findViewById(pane).getHeight() > 0);
            }
            DeviceViewActivity four = open(device("wifi", "{\"multichannels\":\"4-composed\"}"), DeviceViewActivity.class);
            for (int pane : new int[] {R.id.player_first_layout, R.id.player_second_layout, R.id.player_third_layout,
                    R.id.player_fourth_layout}) {
                assertTrue(four.findViewById(pane).getHeight() > 0);
            }
        }
    }

    @Test
    public void aLockBellShowsItsLiveView() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            LockBellViewActivity bell = open(device("lockbell", "{\"speaker\":\"1\"}"), LockBellViewActivity.class);
            assertTrue(bell.findViewById(R.id.btn_lock_bell_unlock).isShown());
        }
    }

    /** Opens the device's "more" page as the list's more button does, taps the entry with this tag, opens what it starts. */
    private static FragmentActivity fromMorePage(DeviceItem item, int tag, Class<? extends FragmentActivity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent more = new Intent(app, DeviceBusinessActivity.class).putExtra("ext_device_info", item);
        DeviceBusinessActivity business = Robolectric.buildActivity(DeviceBusinessActivity.class, more).setup().get();
        for (int i = 0; i < business.dataItems.size(); i++) {
            if (business.dataItems.get(i).tag == tag) {
                business.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        FragmentActivity page = Robolectric.buildActivity(screen, shadowOf(business).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0).getView().isShown());
        return page;
    }

    @Test
    public void aLampsRecordingsAndAPassiveBellsEventsOpenFromTheMorePage() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            fromMorePage(device("lamp", "{\"speaker\":\"1\"}"), 13, LampTabActivity.class);
            fromMorePage(device("pdoorbell", "{\"BatteryCam\":\"dormant\"}"), 0, PassiveDeviceActivity.class);
        }
    }

    /** Whether the feeder controls of the live page show the portion picker. */
    private static boolean pickerShown(DeviceViewActivity live) {
        ShadowLooper.idleMainLooper();
        for (Fragment dialog : live.liveFragment.feederControlFragment.getChildFragmentManager().getFragments()) {
            if (dialog instanceof NumberPicker && ((NumberPicker) dialog).isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void feedNowOnTheFeedersHomePageOpensItsLivePageOnThePortionPicker() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceItem feeder = device("wifi", "{}");
            feeder.attrs = "{\"category\":\"petfeeder\"}";
            Application app = RuntimeEnvironment.getApplication();
            PetFeederHomePageActivity home = Robolectric.buildActivity(PetFeederHomePageActivity.class,
                    new Intent(app, PetFeederHomePageActivity.class).putExtra("arg_device_item", feeder)).setup().get();
            // the feeder's config, as the home page keeps it when the feeder answers
            FeedConfigCache.INSTANCE.put(feeder.uuid, new FeedConfig(10, 5));
            home.findViewById(R.id.layout_feed_now).performClick();
            ShadowLooper.idleMainLooper();
            Intent feedNow = shadowOf(app).getNextStartedActivity();
            assertTrue(pickerShown(Robolectric.buildActivity(DeviceViewActivity.class, feedNow).setup().get()));
            // the flag is taken once: the same page opened from the device list feeds nothing
            assertFalse(pickerShown(open(feeder, DeviceViewActivity.class)));
        }
    }

    private static RecyclerView visitors(Activity page) {
        return ((PullLoadMoreRecyclerView) page.findViewById(R.id.pull_message_recycler_view)).getRecyclerView();
    }

    /** The times (HH:mm) of the rows that a bell's visitor list shows. */
    private static List<String> rows(Activity page) {
        RecyclerView list = visitors(page);
        List<String> times = new ArrayList<>();
        // a day without rows hides the list, whose views keep the day before's rows
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            times.add(((TextView) list.getChildAt(i).findViewById(R.id.doorbell_event_item_datetime)).getText().toString());
        }
        return times;
    }

    /** The times (HH:mm) on the day of the seed's rings of the front door bell, 25, 40 and 1560 minutes before it was seeded. */
    private static List<String> rings(long seeded, LocalDate day) {
        List<String> times = new ArrayList<>();
        for (int minutes : new int[] {25, 40, 1560}) {
            LocalDateTime rang = LocalDateTime.ofInstant(Instant.ofEpochSecond(seeded / 1000 - minutes * 60L), ZoneId.systemDefault());
            if (rang.toLocalDate().equals(day)) times.add(rang.format(DateTimeFormatter.ofPattern("HH:mm")));
        }
        return times;
    }

    @Test
    public void aBellsVisitorMessagesListTheRecordsOfTheDayShown() throws Exception {
        String host = CoreApiUrl.TG_HOST;
        long seeded = System.currentTimeMillis();
        try (StandInBackend backend = new StandInBackend(new File("stubs/backend/backend/seed.json"))) {
            CoreApiUrl.TG_HOST = backend.host();
            CoreBackendService.reset();
            Request login = new Request.Builder().url(backend.host() + "v2/user/login").post(RequestBody.create(
                    "{\"username\":\"demo@example.com\",\"pwd\":\"demo1234\"}", MediaType.get("application/json"))).build();
            try (Response signedIn = new OkHttpClient().newCall(login).execute()) {
                HttpConfigurations.getInstance().setUserToken(JsonParser.parseString(signedIn.body().string())
                        .getAsJsonObject().getAsJsonObject("data").get("token").getAsString());
            }
            DeviceItem bell = device("pdoorbell", "{\"BatteryCam\":\"dormant\"}");
            bell.id = 2002;
            bell.uuid = "DEMOBELL0002";
            FragmentActivity page = fromMorePage(bell, 0, PassiveDeviceActivity.class);
            assertTrue(LoopbackBackend.awaitMain(() -> rows(page).equals(rings(seeded, LocalDate.now()))));
            // a tap on the newest row plays its recording; the day before then lists its own rows
            if (visitors(page).getChildCount() > 0) visitors(page).getChildAt(0).performClick();
            page.findViewById(R.id.lastDay).performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> rows(page).equals(rings(seeded, LocalDate.now().minusDays(1)))));
        } finally {
            HttpConfigurations.getInstance().setUserToken("");
            CoreApiUrl.TG_HOST = host;
            CoreBackendService.reset();
        }
    }
}
