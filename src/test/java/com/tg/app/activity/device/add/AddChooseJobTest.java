package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog;
import com.tg.app.R;
import com.tg.app.report.DeviceAddReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The add-device entry leads by device type to the right add flow. */
@RunWith(RobolectricTestRunner.class)
public class AddChooseJobTest {

    @Test
    public void wifiThen4gOpensTheTabbedAddFlowFor4gCameras() {
        AddChooseActivity choose = Robolectric.buildActivity(AddChooseActivity.class).setup().get();
        choose.findViewById(R.id.rel_add_wifi).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(AddWifiChooseActivity.class.getName(), next.getComponent().getClassName());

        AddWifiChooseActivity wifi = Robolectric.buildActivity(AddWifiChooseActivity.class, next).setup().get();
        wifi.findViewById(R.id.rel_add_4g).performClick();
        Intent add = shadowOf(wifi).getNextStartedActivity();
        assertEquals(AddFragmentTabActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(5, add.getIntExtra("ext_add_device_type", 0));
        assertTrue(add.getBooleanExtra("EXT_DEVICE_FROM_4G", false));
        assertEquals("4g_qrcode", DeviceAddReport.getInstance().getReportBean().title);
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void theWifiChoiceAsksForTheLocationTheWifiStepsNeedToReadTheNetworkName() {
        AddWifiChooseActivity wifi = Robolectric.buildActivity(AddWifiChooseActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(wifi).getLastRequestedPermission();
        assertEquals(999, asked.requestCode);
        assertEquals(Arrays.asList(AddWifiChooseActivity.LOCATION_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
    }

    @Test
    public void theLockBellEntryOpensTheDoorLockFlowForLockBells() {
        AddChooseActivity choose = Robolectric.buildActivity(AddChooseActivity.class).setup().get();
        choose.findViewById(R.id.rel_add_lockbell).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(AddDoorLockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AddDoorLockActivity.ADD_FROM_LOCK_BELL, next.getStringExtra(AddDoorLockActivity.ADD_FROM));
    }

    @Test
    public void theScanDialogSurvivesTurningThePhone() {
        ActivityController<AddChooseActivity> controller = Robolectric.buildActivity(AddChooseActivity.class).setup();
        controller.get().findViewById(R.id.button_with_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        BottomAlertDialog restored = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomAlertDialog) {
                restored = (BottomAlertDialog) f;
            }
        }
        assertNotNull(restored);
    }
}
