package com.tg.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tg.app.widget.ZoomPanTextureView;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A four-lens player binds each lens's view to its own channel, through the PiP and three-lens players. */
@RunWith(RobolectricTestRunner.class)
public class MultiLensPlayerJobTest {

    @Test
    public void aFourLensPlayerRoutesEachChannelToItsOwnView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceItem device = new DeviceItem();
        device.uuid = "CAM000000004";
        List<ZoomPanTextureView> views = Arrays.asList(new ZoomPanTextureView(activity),
                new ZoomPanTextureView(activity), new ZoomPanTextureView(activity), new ZoomPanTextureView(activity));

        DeviceMediaFourPlayer player = new DeviceMediaFourPlayer(activity, device);
        player.init(activity, views);

        assertEquals(4, player.getChannelNumber());
        for (int channel = 0; channel < 4; channel++) {
            assertSame("channel " + channel, views.get(channel), player.getTextureView(channel));
        }
    }
    @Test
    public void aThreeLensPlayerWithTwoViewGroupsStillPausesAndResumes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceItem device = new DeviceItem();
        device.uuid = "CAM000000003";
        List<ZoomPanTextureView> views = Arrays.asList(new ZoomPanTextureView(activity),
                new ZoomPanTextureView(activity), new ZoomPanTextureView(activity));
        List<ViewGroup> groups = Arrays.asList(new FrameLayout(activity), new FrameLayout(activity));

        DeviceMediaThreePlayer player = new DeviceMediaThreePlayer(activity, device);
        player.createDeviceMediaRender(activity, views, groups);
        player.pause();
        player.resume();

        assertSame(views.get(2), player.getTextureView(2));
    }
}
