package com.tg.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.brirolin.core.device.facade.InternalDeviceInstruct;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.app.activity.device.ui.cameraview.CameraLiveViewFragment;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Opening a camera starts the live view, which shows the camera's name, asks how to reach it and shows
 * the connection error when it cannot.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobTest {

    @Test
    public void anOpenedCameraShowsItsLiveView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceItem item = new DeviceItem();
        item.uuid = "CAM000000001";
        item.p2p_id = "p2p-CAM000000001";
        item.name = "Porch";
        item.actived = 2;
        item.is_online = 1;
        DeviceHelper.openDevice(app, item, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceViewActivity live = Robolectric.buildActivity(DeviceViewActivity.class, open).setup().get();
            assertFalse(live.isFinishing());
            assertEquals("Porch", ((TextView) live.findViewById(R.id.tv_camera_view_device_name)).getText().toString());
            // The screen asks the server how to reach the camera; with no way given it shows the connection error.
            View error = live.findViewById(R.id.tv_camera_player_status_error);
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.contains("/v2/device/connection") && error.isShown()));
        }
    }

    /** Turning the camera off from its live view sends the close command through the screen's device facade. */
    @Test
    public void turningTheCameraOffSendsTheCloseCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceItem item = new DeviceItem();
        item.uuid = "CAM000000002";
        item.p2p_id = "p2p-CAM000000002";
        item.actived = 2;
        item.is_online = 1;
        DeviceHelper.openDevice(app, item, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceViewActivity live = Robolectric.buildActivity(DeviceViewActivity.class, open).setup().get();
            CameraLiveViewFragment bar = (CameraLiveViewFragment) live.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CameraLiveViewFragment).findFirst().get();
            // The device answers: the facade's commands go out through its connected camera.
            Camera camera = new Cs2Camera("CAM000000002");
            camera.sessionID = 1;
            camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
            ((InternalDeviceInstruct) live.getDeviceFacade().getInstruct()).setCamera(camera);

            bar.closeDevice();

            assertTrue(camera.ioCtrlQueue.stream().anyMatch(m -> m.ioType == CameraHelper.TCI_CMD_SET_DEVICE_STATUS_REQ));
        }
    }

    @Test
    public void anErrorRightAfterLoadingKeepsTheErrorBackground() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraPlayerStatusView status = new CameraPlayerStatusView(host);
        status.showLoadingView();
        status.showErrorView();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(Color.parseColor("#333333"), ((ColorDrawable) status.statusRootLayout.getBackground()).getColor());
    }
}
