package com.tg.app.device_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirolin.core.backend.service.response.RxResponse;
import com.norrator.icam365.LoopbackBackend;
import com.brirolin.feature.device.query.DevicePaginationResp;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.ServiceStatusData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home device list loads page by page and keeps what it has when a page fails. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {
    private final List<Integer> asked = new ArrayList<>();
    private boolean failNext;

    private Observable<RxResponse<DevicePaginationResp>> page(int index, int size) {
        asked.add(index);
        if (failNext) {
            return Observable.just(RxResponse.createFailed("offline"));
        }
        DevicePaginationResp resp = new DevicePaginationResp();
        resp.setTotal(3);
        for (int i = (index - 1) * 2; i < Math.min(index * 2, 3); i++) {
            DeviceItem item = new DeviceItem();
            item.uuid = "cam" + i;
            resp.getDevices().add(item);
        }
        return Observable.just(RxResponse.createSuccess(resp));
    }

    @Test
    public void pagesAreMergedUntilTheTotalIsReached() throws Exception {
        DeviceListViewModel model = new DeviceListViewModel(this::page, () -> "acct", AndroidSchedulers.mainThread());
        model.getDeviceList(true).subscribe();
        LoopbackBackend.awaitMain(() -> model.getCurrent().getSnapshot().getInitialized());
        assertEquals(2, model.getCurrent().getSnapshot().getDevices().size());
        assertTrue(model.getCurrent().getSnapshot().getHasMore());

        model.getNextDeviceListPage().subscribe();
        LoopbackBackend.awaitMain(() -> model.getCurrent().getSnapshot().getDevices().size() == 3);
        assertFalse(model.getCurrent().getSnapshot().getHasMore());
        model.getNextDeviceListPage().subscribe();
        assertEquals(List.of(1, 2), asked);
        assertNull(model.getCurrent().getError());
    }

    @Test
    public void aFailedRefreshKeepsTheLoadedDevicesAndReportsTheError() throws Exception {
        DeviceListViewModel model = new DeviceListViewModel(this::page, () -> "acct", AndroidSchedulers.mainThread());
        model.getDeviceList(true).subscribe();
        LoopbackBackend.awaitMain(() -> model.getCurrent().getSnapshot().getInitialized());

        failNext = true;
        model.getDeviceList(true).subscribe(s -> { }, e -> { });
        LoopbackBackend.awaitMain(() -> model.getCurrent().getError() != null);
        assertNotNull(model.getCurrent().getError());
        assertEquals(2, model.getCurrent().getSnapshot().getDevices().size());
        assertFalse(model.getCurrent().getLoading() || model.getCurrent().getRefreshing());
    }

    @Test
    public void anotherAccountNeverSeesThePreviousAccountsDevices() throws Exception {
        String[] account = {"alice"};
        DeviceListViewModel model = new DeviceListViewModel(this::page, () -> account[0], AndroidSchedulers.mainThread());
        model.getDeviceList(true).subscribe();
        LoopbackBackend.awaitMain(() -> model.getCurrent().getSnapshot().getInitialized());

        account[0] = "bob";
        model.getDeviceList(false).subscribe(s -> { }, e -> { });
        assertEquals("bob", model.getCurrent().getSnapshot().getAccountScope());
        assertTrue(model.getCurrent().getSnapshot().getDevices().isEmpty());
    }

    /** The list's devices come with their service lines by place: the one for the list's top heads the list (its strip). */
    @Test
    public void aListedDeviceKeepsItsServiceLineForTheListTop() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/device/list", "{\"ok\":1,\"code\":200,\"data\":{\"total\":1,\"list\":[{\"id\":1,\"uuid\":\"cam0\"}]}}")
                    .answer("/v2/app/get-device-service", "{\"ok\":1,\"code\":200,\"data\":{\"cam0\":{\"service_status\":[{\"config\":["
                            + "{\"msg\":\"Trial\",\"show_place\":\"device_card\"},{\"msg\":\"Trial: 7 days left\",\"show_place\":\"device_list_top\"}]}]}}}");
            TGApplicationBase.getInstance().putGlobalObject("TGApp_token", "token"); // signed in: the location query runs
            List<RxResponse<DevicePaginationResp>> got = new ArrayList<>();
            DeviceQuery.INSTANCE.queryMultipleFull(1, 10, null).subscribe(got::add);
            LoopbackBackend.awaitMain(() -> !got.isEmpty());
            List<ServiceStatusData> top = got.get(0).content.getDevices().get(0).serviceStatusOfDeviceListTop;
            assertEquals(1, top.size());
            assertEquals("Trial: 7 days left", top.get(0).getMsg());
        }
    }

    /** Holding a device card as long as the system's long press counts as a long press, not a tap. */
    @Test
    public void aNormalLongPressOnADeviceCardIsALongPress() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        List<DeviceItem> devices = new ArrayList<>();
        devices.add(new DeviceItem());
        com.tg.app.adapter.DeviceListAdapter adapter = new com.tg.app.adapter.DeviceListAdapter(context, devices);
        List<Integer> longPressed = new ArrayList<>();
        adapter.onItemClickListener = new com.tg.app.adapter.DeviceAdapter.OnItemClickListener() {
            @Override public void onItemClick(int position, int id) { }
            @Override public void onItemLongClick(int position) { longPressed.add(position); }
            @Override public void onUpdate() { }
        };
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.view.View card = new android.view.View(screen);
        card.setClickable(true);
        screen.setContentView(card);
        adapter.setupLongPressListener(card, 0);
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.setPressed(true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(List.of(0), longPressed);
    }

    /** A folded service strip whose fold is worked out again while folded still unfolds to all its entries. */
    @Test
    public void aFoldedServiceStripStillUnfoldsAfterItsFoldIsWorkedOutAgain() {
        com.tg.app.widget.HorizontalServiceStatusList strip = new com.tg.app.widget.HorizontalServiceStatusList(
                org.robolectric.RuntimeEnvironment.getApplication(), org.robolectric.Robolectric.buildAttributeSet().build());
        List<com.tg.app.widget.ServiceStatusItem> entries = new ArrayList<>();
        entries.add(new com.tg.app.widget.ServiceStatusItem("", "Cloud", 0, 0, false, false, null));
        entries.add(new com.tg.app.widget.ServiceStatusItem("", "Car", 0, 0, false, true, null));
        entries.add(new com.tg.app.widget.ServiceStatusItem("", "", 0, 0, true, false, null));
        strip.setData(entries);
        strip.collapsedData();
        strip.changeCollapsedMode();
        assertEquals(2, strip.getServiceStatusData().size());

        strip.collapsedData();
        strip.changeCollapsedMode();
        assertEquals(3, strip.getServiceStatusData().size());
        assertEquals("Car", strip.getServiceStatusData().get(1).getMsg());
    }
}
