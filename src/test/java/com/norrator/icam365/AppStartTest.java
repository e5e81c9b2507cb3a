package com.norrator.icam365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.ixdevex.icam.feat.launch.LaunchActivity;
import com.tg.app.TGSdkHelper;
import com.tg.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start as the host runs it: the manifest's Application starts the SDK and the Hilt graph,
 * the launcher screen shows, and with no saved login it hands over to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void coldStartWithoutSavedLoginGoesFromLaunchToLogin() {
        Application app = ApplicationProvider.getApplicationContext();
        assertTrue(app instanceof BriroLinApplication);
        assertTrue(TGSdkHelper.sInitialized || ((BriroLinApplication) app).injected);
        assertNotNull(((BriroLinApplication) app).generatedComponent());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LaunchActivity.class);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        LaunchActivity launchActivity = launch.get();
        assertNotNull(launchActivity.getBinding().getRoot().getParent());

        Intent next = shadowOf(launchActivity).getNextStartedActivity();
        assertNotNull("LaunchActivity started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launchActivity.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.getWindow().getDecorView().findViewById(android.R.id.content));
        assertTrue(!login.isFinishing());
    }
}
