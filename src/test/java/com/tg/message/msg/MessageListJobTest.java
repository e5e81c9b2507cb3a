package com.tg.message.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.icam365.LoopbackBackend;
import com.tg.app.activity.ImageMsgDetailActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;
import com.tg.message.R;
import com.zaldefen.view.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The message centre lists a device's events, opens one, and deletes them after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class MessageListJobTest {

    private static final String FILTERS = "{\"ok\":1,\"code\":200,\"data\":["
            + "{\"tag\":\"motion\",\"tag_name\":\"Motion\",\"status\":1,\"save_days\":7}]}";
    private static final String MESSAGES = "{\"ok\":1,\"code\":200,\"data\":{\"total_pages\":1,\"total_items\":2,\"items\":["
            + "{\"msg_id\":\"m1\",\"uuid\":\"cam1\",\"tag\":\"motion\",\"tag_name\":\"Motion detected\",\"nickname\":\"Front door\",\"start_time\":\"2026-12-17 10:20:30\"},"
            + "{\"msg_id\":\"m2\",\"uuid\":\"cam1\",\"tag\":\"motion\",\"tag_name\":\"Motion detected\",\"nickname\":\"Front door\",\"start_time\":\"2026-12-17 09:05:00\"}]}}";

    @After
    public void forgetTheDevices() {
        TGApplicationBase.getInstance().removeGlobalObject("ext_event_devices");
    }

    private static MessageActivity open() {
        return open(false);
    }

    private static MessageActivity open(boolean withGarden) {
        DeviceItem camera = new DeviceItem();
        camera.uuid = "cam1";
        camera.id = 11;
        camera.name = "Front door";
        List<DeviceItem> devices = new ArrayList<>();
        devices.add(camera);
        if (withGarden) {
            DeviceItem garden = new DeviceItem();
            garden.uuid = "cam2";
            garden.id = 12;
            garden.name = "Garden";
            devices.add(garden);
        }
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", devices);
        return Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
    }

    /** The event rows on screen (date headers keep their title hidden). */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.msgtv);
            if (title != null && title.getVisibility() == View.VISIBLE) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsAreListedOpenedAndDeletedAfterAConfirm() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", FILTERS).answer("get-message-list", MESSAGES)) {
            MessageActivity screen = open();
            PullLoadMoreRecyclerView pull = screen.findViewById(R.id.pull_load_more_recyclerview);
            RecyclerView list = pull.getRecyclerView();
            assertTrue(LoopbackBackend.awaitMain(() -> rows(list).size() == 2));
            View first = rows(list).get(0);
            assertEquals("Motion detected", text(first, R.id.msgtv));
            assertEquals("10:20", text(first, R.id.timetv));
            assertEquals("09:05", text(rows(list).get(1), R.id.timetv));

            first.performClick();
            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertNotNull(detail);
            assertEquals(ImageMsgDetailActivity.class.getName(), detail.getComponent().getClassName());

            rows(list).get(0).performLongClick();
            View deleteBar = screen.findViewById(R.id.message_delete_layout);
            assertEquals(View.VISIBLE, deleteBar.getVisibility());
            screen.findViewById(R.id.btn_message_delete_layout_del).performClick();
            assertTrue(backend.paths.stream().noneMatch(p -> p.endsWith("delete-message")));
            ShadowDialog.getLatestDialog().findViewById(com.module.appcommon.R.id.btn_pos).performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.stream().anyMatch(p -> p.endsWith("delete-message"))));
        }
    }

    @Test
    public void theDateBarOpensTheCalendar() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", FILTERS).answer("get-message-list", MESSAGES)) {
            MessageActivity screen = open();
            RecyclerView list = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.pull_load_more_recyclerview)).getRecyclerView();
            assertTrue(LoopbackBackend.awaitMain(() -> rows(list).size() == 2));
            View calendar = screen.findViewById(R.id.calendar_view);
            int shown = calendar.getVisibility();
            screen.findViewById(R.id.layout_message_filter_type).performClick();
            assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, calendar.getVisibility());
            screen.findViewById(R.id.layout_message_filter_type).performClick();
            assertEquals(shown, calendar.getVisibility());
        }
    }

    @Test
    public void fromTheDevicePreviewTheListSitsBelowTheCalendarBar() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", FILTERS).answer("get-message-list", MESSAGES)) {
            DeviceItem camera = new DeviceItem();
            camera.uuid = "cam1";
            camera.id = 11;
            Intent start = new Intent().putExtra("ext_message_device", camera)
                    .putExtra("ext_message_device_from", "ext_message_device_from_preview");
            MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, start).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.calendarControl).getVisibility());
            RelativeLayout.LayoutParams content = (RelativeLayout.LayoutParams) screen.findViewById(R.id.message_content_layout).getLayoutParams();
            assertEquals(R.id.calendarControl, content.getRule(RelativeLayout.BELOW));
        }
    }

    @Test
    public void theEventTypePanelOpensAndItsFewerLinkClosesIt() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", FILTERS).answer("get-message-list", MESSAGES)) {
            MessageActivity screen = open();
            View expand = screen.findViewById(R.id.expandEventIcon);
            View panel = screen.findViewById(R.id.dropDownMsgEvent);
            expand.performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(View.GONE, expand.getVisibility());
            screen.findViewById(R.id.messageEventHide).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(View.VISIBLE, expand.getVisibility());
        }
    }

    @Test
    public void aTappedCalendarDayAsksForThatDaysEvents() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", FILTERS).answer("get-message-list", MESSAGES)) {
            MessageActivity screen = open();
            RecyclerView list = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.pull_load_more_recyclerview)).getRecyclerView();
            assertTrue(LoopbackBackend.awaitMain(() -> rows(list).size() == 2));
            screen.findViewById(R.id.layout_message_filter_type).performClick();
            View calendar = screen.findViewById(R.id.calendar_view);
            calendar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
            calendar.layout(0, 0, 800, calendar.getMeasuredHeight());
            String today = String.valueOf(java.time.LocalDate.now().getDayOfMonth());
            ArrayList<View> found = new ArrayList<>();
            calendar.findViewsWithText(found, today, View.FIND_VIEWS_WITH_TEXT);
            // the finger lands on the day's number: the click goes to the view that takes it
            View day = found.stream().filter(v -> today.contentEquals(((TextView) v).getText())).findFirst().get();
            while (!day.isClickable()) day = (View) day.getParent();
            long asked = backend.paths.stream().filter(p -> p.endsWith("get-message-list")).count();
            day.performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.stream().filter(p -> p.endsWith("get-message-list")).count() > asked));
        }
    }

    @Test
    public void theDeviceBarOpensTheDeviceFilter() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", FILTERS).answer("get-message-list", MESSAGES)) {
            MessageActivity screen = open(true);
            RecyclerView list = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.pull_load_more_recyclerview)).getRecyclerView();
            assertTrue(LoopbackBackend.awaitMain(() -> rows(list).size() == 2));
            screen.findViewById(R.id.device_type_filter_layout).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.drop_down_recycler_view_layout).getVisibility());
            RecyclerView choices = screen.findViewById(R.id.drop_down_recycler_view);
            // all devices, Front door, Garden
            assertEquals(3, choices.getAdapter().getItemCount());
        }
    }

    @Test
    public void deletingAllOfTheLastDeviceAsksForThatDevice() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", FILTERS).answer("get-message-list", MESSAGES)) {
            MessageActivity screen = open(true);
            RecyclerView list = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.pull_load_more_recyclerview)).getRecyclerView();
            assertTrue(LoopbackBackend.awaitMain(() -> rows(list).size() == 2));
            screen.findViewById(R.id.device_type_filter_layout).performClick();
            RecyclerView choices = screen.findViewById(R.id.drop_down_recycler_view);
            choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
            choices.layout(0, 0, 800, choices.getMeasuredHeight());
            ArrayList<View> garden = new ArrayList<>();
            choices.findViewsWithText(garden, "Garden", View.FIND_VIEWS_WITH_TEXT);
            garden.get(0).performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> rows(list).size() == 2));

            // the delete bar with no event marked deletes all of the chosen device's events
            rows(list).get(0).performLongClick();
            screen.findViewById(R.id.btn_message_delete_layout_del).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.module.appcommon.R.id.btn_pos).performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.stream().anyMatch(p -> p.endsWith("delete-message"))));
            String asked = backend.lastBody("/v2/app/delete-message");
            assertTrue(asked, asked.contains("cam2"));
            assertTrue(asked, !asked.contains("cam1"));
        }
    }
}
