package com.tg.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.transform.BlurTransformation;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.message.msg.MessageActivity;
import com.welveto.custom.base.ServiceInfo;
import com.zaldefen.view.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An event opened from the message centre shows its detail page with what happened, where and when. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailJobTest {

    @After
    public void forgetTheDevices() {
        TGApplicationBase.getInstance().removeGlobalObject("ext_event_devices");
    }

    @Test
    public void anOpenedEventShowsItsTypeDeviceAndTime() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("get-message-filter", "{\"ok\":1,\"code\":200,\"data\":[{\"tag\":\"motion\",\"tag_name\":\"Motion\",\"status\":1}]}")
                .answer("get-message-list", "{\"ok\":1,\"code\":200,\"data\":{\"total_pages\":1,\"total_items\":1,\"items\":["
                        + "{\"msg_id\":\"m1\",\"uuid\":\"cam1\",\"tag\":\"motion\",\"tag_name\":\"Motion detected\","
                        + "\"nickname\":\"Front door\",\"start_time\":\"2026-12-17 10:20:30\"}]}}")) {
            DeviceItem camera = new DeviceItem();
            camera.uuid = "cam1";
            camera.id = 11;
            camera.name = "Front door";
            List<DeviceItem> devices = new ArrayList<>();
            devices.add(camera);
            TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", devices);
            MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
            RecyclerView list = ((PullLoadMoreRecyclerView) messages.findViewById(com.tg.message.R.id.pull_load_more_recyclerview)).getRecyclerView();
            View[] row = new View[1];
            assertTrue(LoopbackBackend.awaitMain(() -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 800, 1600);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View title = list.getChildAt(i).findViewById(com.tg.message.R.id.msgtv);
                    if (title != null && title.getVisibility() == View.VISIBLE) row[0] = list.getChildAt(i);
                }
                return row[0] != null;
            }));
            row[0].performClick();
            Intent opened = shadowOf(messages).getNextStartedActivity();

            ImageMsgDetailActivity detail = Robolectric.buildActivity(ImageMsgDetailActivity.class, opened).setup().visible().get();
            LoopbackBackend.awaitMain(() -> "Front door".contentEquals(((TextView) detail.findViewById(R.id.deviceName)).getText()));
            assertEquals("Motion detected", ((TextView) detail.findViewById(R.id.normalEventType)).getText().toString());
            assertEquals("Front door", ((TextView) detail.findViewById(R.id.deviceName)).getText().toString());
            assertEquals("2026-12-17", ((TextView) detail.findViewById(R.id.dateText)).getText().toString());
            assertEquals("10:20:30", ((TextView) detail.findViewById(R.id.timeText)).getText().toString());
            assertTrue(detail.findViewById(R.id.player_container_1).getHeight() > 0);
            assertTrue(detail.findViewById(R.id.downloadLayout).isShown());
        }
    }

    @Test
    public void aRecordedAiSummaryEventShowsItsSummaryDeviceAndActions() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceItem camera = new DeviceItem();
            camera.uuid = "cam1";
            camera.id = 11;
            camera.name = "Front door";
            camera.p2p_id = "p2p1"; // a device from the list: its connection id and services known
            camera.serviceStatusBeans = Collections.singletonList(new ServiceStatusBean("expired", "ai_summary", "", "", null));
            MessageDataBean.ItemsBean event = JSON.parseObject("{\"msg_id\":\"m2\",\"uuid\":\"cam1\",\"tag\":\"ai_summary\",\"is_pay\":1,"
                    + "\"nickname\":\"Front door\",\"start_time\":\"2026-12-17 10:20:30\"}",
                    MessageDataBean.ItemsBean.class);
            event.setSummaryDesc("A person sat down");
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            TGBusiness.getMessageModule().onMessageItemClick(from, event, camera, null);

            SingleVideoMsgDetailActivity page = Robolectric.buildActivity(SingleVideoMsgDetailActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().visible().get();
            assertTrue(LoopbackBackend.awaitMain(() -> "A person sat down".contentEquals(((TextView) page.findViewById(R.id.aiEventDesc)).getText())));
            assertTrue(page.findViewById(R.id.aiEventDesc).isShown());
            assertEquals("Front door", ((TextView) page.findViewById(R.id.aiDeviceName)).getText().toString());
            assertEquals("10:20:30", ((TextView) page.findViewById(R.id.aiTime)).getText().toString());
            assertTrue(page.findViewById(R.id.watchLiveLayout).isShown());
            assertTrue(page.findViewById(R.id.back).isShown());
        }
    }

    @Test
    public void aFiveImageEventWithoutItsPictureYetOpensItsPage() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceItem camera = new DeviceItem();
            camera.uuid = "cam1";
            camera.id = 11;
            camera.name = "Front door";
            camera.server_data = new ServiceInfo();
            camera.server_data.recording_mode = "IMAGE_5";
            MessageDataBean.ItemsBean event = JSON.parseObject("{\"msg_id\":\"m3\",\"uuid\":\"cam1\",\"tag\":\"motion\","
                    + "\"nickname\":\"Front door\",\"start_time\":\"2026-12-17 10:20:30\"}",
                    MessageDataBean.ItemsBean.class);
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            TGBusiness.getMessageModule().onMessageItemClick(from, event, camera, null);
            Intent opened = shadowOf(from).getNextStartedActivity();
            assertEquals(FiveImageMsgDetailActivity.class.getName(), opened.getComponent().getClassName());

            FiveImageMsgDetailActivity page = Robolectric.buildActivity(FiveImageMsgDetailActivity.class, opened).setup().visible().get();
            assertTrue(page.findViewById(R.id.player_container_1).isShown());
        }
    }

    @Test
    public void aLandscapeSnapshotIsBlurredForTheLockedCover() {
        Bitmap snapshot = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Resource<Bitmap> blurred = new BlurTransformation().transform(TGApplicationBase.getApplication(),
                BitmapResource.obtain(snapshot, new BitmapPoolAdapter()), 640, 360);
        assertTrue(blurred.get().getWidth() > blurred.get().getHeight());
    }
}
