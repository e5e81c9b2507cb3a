package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceItem;
import com.welveto.custom.base.DefenceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The area alarm's mode page: the plan mode opens the plan page, whose plan comes back to it; the upright detection-area page's preview */
@RunWith(RobolectricTestRunner.class)
public class AreaAlarmModeJobTest {

    @After
    public void dropCamera() {
        CameraHub.getInstance().removeCamera("cam-plan");
    }

    @Test
    public void aPlanComesBackWithNoStoredSettings() {
        Intent open = new Intent().putExtra("camera_ext_uuid", "cam-area");
        AreaAlarmModeActivity mode = Robolectric.buildActivity(AreaAlarmModeActivity.class, open).setup().get();
        ListView list = mode.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("the plan row shows below the modes", 1, list.getFooterViewsCount());

        list.getAdapter().getView(3, null, list).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(mode).getNextStartedActivityForResult();
        assertEquals(AreaAlarmPlanActivity.class.getName(), asked.intent.getComponent().getClassName());
        DefenceBean plan = new DefenceBean();
        plan.setStartTime("08:00");
        plan.setEndTime("18:00");
        plan.setWeekDays(0x1f);
        shadowOf(mode).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(AreaAlarmPlanActivity.EXT_PLAN_DEFENCE, plan));

        list.getAdapter().getView(3, null, list).performClick();
        DefenceBean again = shadowOf(mode).getNextStartedActivityForResult().intent
                .getParcelableExtra(AreaAlarmPlanActivity.EXT_PLAN_DEFENCE);
        assertEquals("the plan page opens on the plan it handed back", "08:00", again.getStartTime());
        assertEquals(0x1f, again.getWeekDays());
    }

    /** A plan the camera reports, 8:00 to 18:00 on weekdays, is sent back with its hours when the plan mode is chosen. */
    @Test
    public void theCamerasPlanGoesBackWithItsHours() {
        Camera camera = new Cs2Camera("cam-plan");
        CameraHub.getInstance().addCamera(camera);
        AreaAlarmModeActivity mode = Robolectric.buildActivity(AreaAlarmModeActivity.class,
                new Intent().putExtra("camera_ext_uuid", "cam-plan")).setup().get();
        byte[] reply = new byte[24];
        reply[0] = 1;
        reply[4] = 8;
        reply[8] = 18;
        reply[20] = 0x3e;
        mode.receiveIOCtrlData(811, reply);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView list = mode.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        byte[] sent = camera.ioCtrlQueue.stream().filter(m -> m.ioType == 808).findFirst().get().ioCtrlBuf;
        assertEquals(8, sent[0]);
        assertEquals(18, sent[4]);
    }

    /** The plan page, opened on a weekday plan: Saturday is added on the week page, the end time confirmed as it stands, and the plan goes to the camera. */
    @Test
    public void planPageSendsTheChosenDaysAndHours() {
        Camera camera = new Cs2Camera("cam-plan");
        CameraHub.getInstance().addCamera(camera);
        DefenceBean plan = new DefenceBean();
        plan.setStartTime("08:00");
        plan.setEndTime("18:00");
        plan.setWeekDays(62);
        Intent open = new Intent().putExtra(AreaAlarmPlanActivity.EXT_PLAN_DEFENCE, plan).putExtra("camera_ext_uuid", "cam-plan");
        AreaAlarmPlanActivity page = Robolectric.buildActivity(AreaAlarmPlanActivity.class, open).setup().get();

        page.findViewById(R.id.tv_area_alarm_plan_week).performClick();
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        AreaAlarmPlanWeekActivity week = Robolectric.buildActivity(AreaAlarmPlanWeekActivity.class, asked).setup().get();
        week.getListView().performItemClick(null, 5, 5);
        week.onBackPressed();
        shadowOf(page).receiveResult(asked, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        page.findViewById(R.id.tv_area_alarm_plan_time_end).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_week_time_submit).performClick();
        assertEquals("18:00", ((TextView) page.findViewById(R.id.tv_area_alarm_plan_time_end)).getText().toString());
        page.findViewById(R.id.btn_area_alarm_plan_submit).performClick();

        byte[] sent = camera.ioCtrlQueue.stream().filter(m -> m.ioType == 808).findFirst().get().ioCtrlBuf;
        assertEquals(8, sent[0]);
        assertEquals(18, sent[4]);
        assertEquals("Monday to Saturday", 126, Packet.byteArrayToInt_Little(sent, 8));
    }

    /** The plan page, opened for a camera and left: the shared camera no longer holds it. */
    @Test
    public void planPageLetsGoOfTheCameraWhenLeft() {
        Camera camera = new Cs2Camera("cam-plan");
        CameraHub.getInstance().addCamera(camera);
        ActivityController<AreaAlarmPlanActivity> page = Robolectric.buildActivity(AreaAlarmPlanActivity.class,
                new Intent().putExtra("camera_ext_uuid", "cam-plan")).setup();
        assertTrue(camera.onICameraListenerList.contains(page.get()));

        page.pause().stop().destroy();

        assertFalse(camera.onICameraListenerList.contains(page.get()));
    }

    /** The upright detection-area page, left for another app twice: it keeps one preview and lets go of the camera when it closes. */
    @Test
    public void detectionAreaPreviewIsKeptAcrossResumesAndReleasedWhenClosed() {
        Camera camera = new Cs2Camera("cam-plan");
        CameraHub.getInstance().addCamera(camera);
        int heldBefore = camera.onICameraListenerList.size();
        DeviceItem item = new DeviceItem();
        item.id = 7;
        item.uuid = "cam-plan";
        ActivityController<DetectionAreaVerticalActivity> page = Robolectric.buildActivity(DetectionAreaVerticalActivity.class,
                new Intent().putExtra("camera_ext_uuid", "cam-plan").putExtra("ext_device_info", item)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int held = camera.onICameraListenerList.size();

        for (int i = 0; i < 2; i++) {
            page.pause().resume();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        assertEquals(held, camera.onICameraListenerList.size());
        ViewGroup player = page.get().findViewById(R.id.label_select_player);
        int previews = 0;
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof TextureView) {
                previews++;
            }
        }
        assertEquals(1, previews);
        page.pause().stop().destroy();
        assertEquals(heldBefore, camera.onICameraListenerList.size());
    }
}
