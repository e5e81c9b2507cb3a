package com.tg.appcommon.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A permission granted in the prompt is reported granted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilTest {

    @Test
    public void aGrantInThePromptIsReportedGrantedWhenTheCallerChecksAgainOnResume() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> told = new ArrayList<>();
        new PermissionUtil(screen).checkPermissionAndGetState(told::add, null, null, false, null, null,
                Manifest.permission.CAMERA);
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(true), told);
    }
}
